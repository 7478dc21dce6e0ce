/*
 * Holds one member's account, profile, points and credit values. Only name, email, province, city,
 * area, headimg and score have setters, so those are the values the app can change on a loaded
 * member. The id, login name and the credit, level and exp fields keep whatever was loaded.
 */
package com.callezo.fta.module.right.user;

/**
 * A member as the backend sends it; stored as JSON under "userData".
 */
public class User {

    private int id;
    private String loginName;
    private String phone;
    private String name;
    private String email;
    private String province;
    private String city;
    private String area;
    private String headimg;
    private int score;
    /**
     * creditExp and creditLevel form one pair, while level and the three exp fields below form a
     * separate set; nothing here computes one from the other.
     */
    private int creditExp;
    private int creditLevel;
    private int isKick;
    private int isShare;
    private int level;
    private int maxexp;
    private int minexp;
    private int nowexp;

    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change only this object; storing it again under userData is left to the caller.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getScore() {
        return score;
    }

    /**
     * Replaces the whole points value; nothing here checks its range.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public int getCreditExp() {
        return creditExp;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public int getIsKick() {
        return isKick;
    }

    public int getIsShare() {
        return isShare;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxexp() {
        return maxexp;
    }

    public int getMinexp() {
        return minexp;
    }

    public int getNowexp() {
        return nowexp;
    }
}
