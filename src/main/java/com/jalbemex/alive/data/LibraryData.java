/*
 * Describes an item of a library channel for the Firebase Realtime Database. The getter/setter
 * pairs define what is stored, while msgId and getTimestampCreatedLong carry @Exclude and stay out
 * of the stored form. A list fills msgId with the database key after reading.
 * getTimestampCreatedLong turns the server-filled timestampCreated map into a number.
 */
package com.jalbemex.alive.data;

import com.google.firebase.database.Exclude;

import java.util.Map;

/**
 * An item of a library channel. likes is stored negated; duration is in the unit of mediaType
 * (1 to 5).
 */
public class LibraryData {

    /**
     * An item with 5 likes holds -5, which ascending order places before an item holding -2.
     */
    private int likes;
    private String text;
    private String title;
    private String author;
    private int duration;
    private String userName;
    private String userId;
    private String link;
    private int mediaType;
    private Map<String, Object> timestampCreated;
    /**
     * Not set by the constructor, so it stays null until a setter or the database fills it.
     */
    private Map<String, Object> timestampLastChanged;
    /**
     * Database key of the item, filled in by the list; not stored.
     */
    private String msgId;

    public LibraryData() {
    }

    /**
     * Sets every field but timestampLastChanged and msgId; timestampCreated is kept as the map
     * passed in.
     */
    public LibraryData(int likes, String text, String title, String author, int duration,
                       String userName, String userId, String link, int mediaType,
                       Map<String, Object> timestampCreated) {
        this.likes = likes;
        this.text = text;
        this.title = title;
        this.author = author;
        this.duration = duration;
        this.userName = userName;
        this.userId = userId;
        this.link = link;
        this.mediaType = mediaType;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public Map<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(Map<String, Object> timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public Map<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(Map<String, Object> timestampLastChanged) {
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
     * Valid only on an item read back from the database, where "timestamp" holds a number.
     */
    @Exclude
    public long getTimestampCreatedLong() {
        // The cast unboxes the value as a Long. It throws NullPointerException if the map or the
        // "timestamp" entry is missing, and ClassCastException if the value is still the
        // placeholder map or another number type.
        return (long) timestampCreated.get("timestamp");
    }
}
