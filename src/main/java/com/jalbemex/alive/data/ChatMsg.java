/*
 * Builds a chat message for writing to the Firebase Realtime Database. The two-argument
 * constructor fills timestampCreated with the ServerValue.TIMESTAMP placeholder, which the server
 * replaces with its own time on write. The empty constructor and setters let the database mapper
 * rebuild a message read back, when the map holds the stored time instead.
 */
package com.jalbemex.alive.data;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;

/**
 * One chat message; sender is the user id of its author.
 */
public class ChatMsg {

    private String sender;
    private String text;
    private HashMap<String, Object> timestampCreated;

    /**
     * Leaves timestampCreated null; only the two-argument constructor puts the placeholder in.
     */
    public ChatMsg() {
    }

    /**
     * Stamped by the server when the message is written.
     */
    public ChatMsg(String sender, String text) {
        this.sender = sender;
        this.text = text;
        HashMap<String, Object> timestampCreated = new HashMap<>();
        timestampCreated.put("timestamp", ServerValue.TIMESTAMP);
        this.timestampCreated = timestampCreated;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<String, Object> getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(HashMap<String, Object> timestampCreated) {
        this.timestampCreated = timestampCreated;
    }
}
