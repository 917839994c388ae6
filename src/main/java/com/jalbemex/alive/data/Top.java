/*
 * One user's row of a top-10 list, held as a bean with only an empty constructor and getter/setter
 * pairs, so it is filled field by field on read. Unlike the chat and channel classes, it keeps
 * timestampLastChanged as a plain long rather than a map.
 */
package com.jalbemex.alive.data;

/**
 * One user's row of a top-10 list. The app only reads it.
 */
public class Top {

    private String userId;
    private String userName;
    private String userImg;
    private String keys;
    private int value;
    private long timestampLastChanged;

    public Top() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(long timestampLastChanged) {
        this.timestampLastChanged = timestampLastChanged;
    }
}
