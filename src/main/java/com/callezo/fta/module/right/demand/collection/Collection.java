/*
 * Read-only holder for one collected demand. CollectionAdapter shows its title, money, place and
 * createTime, and uses id, not requirementId, to mark it selected in edit mode.
 */
package com.callezo.fta.module.right.demand.collection;

/**
 * A demand the member collected; id is the collection's own id, requirementId the demand's.
 */
public class Collection {

    private int id;
    private int requirementId;
    private String title;
    private int money;
    private String province;
    private String city;
    private long createTime;

    public int getId() {
        return id;
    }

    public int getRequirementId() {
        return requirementId;
    }

    public String getTitle() {
        return title;
    }

    public int getMoney() {
        return money;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public long getCreateTime() {
        return createTime;
    }
}
