/*
 * Mutable record tying a backer id and a program id to an integer value, plus a consumed flag. The
 * no-argument constructor leaves the fields at their defaults: null, 0 and false.
 */
package com.jalbemex.alive.data;

public class BackHistory {

    private String backerId;
    private int value;
    private String progId;
    private boolean consumed;

    public BackHistory() {
    }

    /**
     * Starts unconsumed. This only restates the field default, since nothing else sets consumed
     * here.
     */
    public BackHistory(String backerId, String progId, int value) {
        consumed = false;
        this.backerId = backerId;
        this.progId = progId;
        this.value = value;
    }

    public String getBackerId() {
        return backerId;
    }

    /**
     * The parameter is named userId, but it writes backerId.
     */
    public void setBackerId(String userId) {
        this.backerId = userId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
