/*
 * Read-only record of one points change, shown by IntegralRecordAdapter. type picks the sign and
 * colour, score gives the amount, otherId and otherName give the counterpart, and createTime gives
 * the time.
 */
package com.callezo.fta.module.right.user.integral;

/**
 * One change of a member's points: type 1 income, 2 expenditure; score is always positive.
 */
public class IntegralRecord {

    private int id;
    private int type;
    private int score;
    private String remark;
    private long createTime;
    private int otherId;
    private String otherName;

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getOtherId() {
        return otherId;
    }

    public String getOtherName() {
        return otherName;
    }
}
