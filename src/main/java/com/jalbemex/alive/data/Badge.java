package com.jalbemex.alive.data;

/**
 * An earned badge. typeId indexes the badge name and description arrays.
 */
public class Badge {

    private int typeId;
    private String name;
    private String note;
    /**
     * Stored negated, so ordering by it lists the newest badge first.
     */
    private long timestampCreated;

    public Badge() {
    }

    public Badge(int typeId, String name, String note, long time) {
        this.typeId = typeId;
        this.name = name;
        this.note = note;
        this.timestampCreated = -time;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }
}
