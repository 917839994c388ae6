/*
 * Describes a message of a community channel for the Firebase Realtime Database. The getter/setter
 * pairs define the stored fields, and msgId and getTimestampCreatedLong are marked @Exclude, so
 * they exist only in memory. After a read the list sets msgId from the database key, and
 * getTimestampCreatedLong reads the stored creation time as a number.
 */
package com.jalbemex.alive.data;

import com.google.firebase.database.Exclude;

import java.util.HashMap;

/**
 * A message of a community channel. likes is stored negated; userImg is a URL or "drawable:N".
 */
public class MessageData {

    /**
     * A message with 5 likes holds -5, which ascending order places before one holding -2.
     */
    private int likes;
    private String text;
    private String userName;
    private String userId;
    private String userImg;
    private String title;
    private HashMap<String, Object> timestampCreated;
    /**
     * The constructor does not set it, so it stays null until a setter or the database fills it.
     */
    private HashMap<String, Object> timestampLastChanged;
    /**
     * Database key of the message, filled in by the list; not stored.
     */
    private String msgId;

    public MessageData() {
    }

    /**
     * Sets every field but timestampLastChanged and msgId.
     */
    public MessageData(int likes, String text, String userName, String userId, String userImg,
                       String title, HashMap<String, Object> timestampCreated) {
        this.likes = likes;
        this.text = text;
        this.userName = userName;
        this.userId = userId;
        this.userImg = userImg;
        this.title = title;
        this.timestampCreated = timestampCreated;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(HashMap<String, Object> timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public HashMap<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(HashMap<String, Object> timestampLastChanged) {
        this.timestampLastChanged = timestampLastChanged;
    }

    @Exclude
    public String getMsgId() {
        return msgId;
    }

    @Exclude
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Valid only on a message read back from the database, where "timestamp" holds a number.
     */
    @Exclude
    public long getTimestampCreatedLong() {
        // The cast unboxes a Long: a missing map or entry gives NullPointerException, and an
        // unresolved placeholder map or another number type gives ClassCastException.
        return (long) timestampCreated.get("timestamp");
    }
}
