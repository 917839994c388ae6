/*
 * A support photo entry as stored in the Firebase Realtime Database, with its author, image,
 * message, word keys and negated likes. The full constructor sets every field, while the empty
 * constructor and setters let the mapper rebuild an entry on read. getTimestampCreatedLong is
 * @Exclude, so it adds no stored field and only reads the number back out of timestampCreated.
 */
package com.jalbemex.alive.data;

import com.google.firebase.database.Exclude;

import java.util.HashMap;

/**
 * A support photo with its message. keys is a comma list of word indices; likes is stored
 * negated.
 */
public class Support {

    private String id;
    private String userId;
    private String userName;
    private String image;
    private String message;
    /**
     * Example: "0,3,7" lists word indices 0, 3 and 7; this class stores the string as given and
     * never parses it.
     */
    private String keys;
    /**
     * An entry with 4 likes holds -4, which ascending order places before one holding -1.
     */
    private int likes;
    private HashMap<String, Object> timestampCreated;

    public Support() {
    }

    public Support(String id, String userId, String userName, String image, String message,
                   String keys, int likes, HashMap<String, Object> timestampCreated) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.image = image;
        this.message = message;
        this.keys = keys;
        this.likes = likes;
        this.timestampCreated = timestampCreated;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public HashMap<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(HashMap<String, Object> timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    /**
     * Valid only on an entry read back from the database, where "timestamp" holds a number.
     */
    @Exclude
    public long getTimestampCreatedLong() {
        // The cast unboxes a Long: a missing map or entry gives NullPointerException, and a
        // placeholder map or another number type gives ClassCastException.
        return (long) timestampCreated.get("timestamp");
    }
}
