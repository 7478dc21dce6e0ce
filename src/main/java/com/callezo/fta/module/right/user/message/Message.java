package com.callezo.fta.module.right.user.message;

/**
 * A message to the member; exp and score are the credit and points it brought.
 */
public class Message {

    private int id;
    private String title;
    private String content;
    private long createTime;
    private int exp;
    private int score;
    /**
     * 0 means unread; any other value counts as read.
     */
    private int isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getExp() {
        return exp;
    }

    public int getScore() {
        return score;
    }

    public int getIsRead() {
        return isRead;
    }
}
