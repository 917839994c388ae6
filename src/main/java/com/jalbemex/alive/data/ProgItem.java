/*
 * One step of a program as a bean: a name, a description, an id and an exp value. It has an empty
 * constructor for field-by-field filling and a constructor that sets all four fields.
 */
package com.jalbemex.alive.data;

/**
 * One step of a program. id stays with the item when the steps are reordered.
 */
public class ProgItem {

    private String name;
    private String desc;
    private int id;
    private int exp;

    /**
     * Leaves the strings null and both ints 0 until the setters run.
     */
    public ProgItem() {
    }

    public ProgItem(String name, String desc, int id, int exp) {
        this.name = name;
        this.desc = desc;
        this.id = id;
        this.exp = exp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
