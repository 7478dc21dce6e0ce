package com.callezo.fta.module.right.user;

/**
 * The credit band of a member: its level and the credit exp it spans.
 */
public class Credit {

    /**
     * The band of level runs from minExp to maxExp of credit exp.
     */
    private int minExp;
    private int maxExp;
    private int level;

    public int getMinExp() {
        return minExp;
    }

    public int getMaxExp() {
        return maxExp;
    }

    public int getLevel() {
        return level;
    }
}
