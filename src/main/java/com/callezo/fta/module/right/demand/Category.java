package com.callezo.fta.module.right.demand;

/**
 * An entry of a filter or picker list: a requirement type, an industry, an area or a sort order.
 */
public class Category {

    /**
     * Serves as the row id and, in CategoryAdapter, as the key for the highlighted entry.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
