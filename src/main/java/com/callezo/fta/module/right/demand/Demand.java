/*
 * Plain data holder for one demand, its publisher as a User in member, and its replies as nested
 * CommentMember objects. Getters exist for every field except areaid and areaname, which have only
 * setters. Setters exist only for pubid, pubname, indtypeid, indtypename, areaid, areaname, money,
 * valid and adoptid.
 */
package com.callezo.fta.module.right.demand;

import com.callezo.fta.module.right.user.User;

import java.util.List;

/**
 * A demand (requirement) of the bounty board, as the backend sends it; the publish screen fills
 * one while the member picks. Fields the screens null-check stay boxed.
 */
public class Demand {

    private int id;
    private String title;
    private String content;
    /**
     * Boxed Integer, so null means no value where an int would read 0. indtypeid, areaid, money,
     * cutOffTime and adoptid behave the same way, and unboxing any of them while null throws
     * NullPointerException.
     */
    private Integer pubid;
    private String pubname;
    private Integer indtypeid;
    private String indtypename;
    private Integer areaid;
    private String areaname;
    private String province;
    private String city;
    private Double money;
    private String valid;
    private String imgs;
    /**
     * Primitive, so it reads 0 when never set, unlike cutOffTime, which can be null.
     */
    private long createTime;
    private Long cutOffTime;
    private Integer adoptid;
    private int commentCount;
    private User member;
    /**
     * Null until assigned, like every object field here, so a caller must check it before
     * iterating.
     */
    private List<CommentMember> commentMemberList;

    /**
     * A reply to a demand with its replier.
     */
    public static class CommentMember {
        private int id;
        private int memberId;
        private String name;
        private String headimg;
        private int creditLevel;
        private String content;
        private long createTime;
        /**
         * reported is the only reply field with a setter, so a screen can change it in place after
         * loading.
         */
        private int reported;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getHeadimg() {
            return headimg;
        }

        public int getCreditLevel() {
            return creditLevel;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getReported() {
            return reported;
        }

        public void setReported(int reported) {
            this.reported = reported;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Integer getPubid() {
        return pubid;
    }

    public void setPubid(Integer pubid) {
        this.pubid = pubid;
    }

    public String getPubname() {
        return pubname;
    }

    public void setPubname(String pubname) {
        this.pubname = pubname;
    }

    public Integer getIndtypeid() {
        return indtypeid;
    }

    public void setIndtypeid(Integer indtypeid) {
        this.indtypeid = indtypeid;
    }

    public String getIndtypename() {
        return indtypename;
    }

    public void setIndtypename(String indtypename) {
        this.indtypename = indtypename;
    }

    public void setAreaid(Integer areaid) {
        this.areaid = areaid;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getImgs() {
        return imgs;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Long getCutOffTime() {
        return cutOffTime;
    }

    public Integer getAdoptid() {
        return adoptid;
    }

    public void setAdoptid(Integer adoptid) {
        this.adoptid = adoptid;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public User getMember() {
        return member;
    }

    public List<CommentMember> getCommentMemberList() {
        return commentMemberList;
    }
}
