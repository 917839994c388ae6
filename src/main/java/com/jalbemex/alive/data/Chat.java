/*
 * Holds one user's view of a chat with a single peer as a bean. The empty constructor and the
 * getter/setter pairs let a mapper fill it field by field, and the full constructor sets all six
 * fields at once. No method checks or derives a value; each field is stored and returned as given.
 */
package com.jalbemex.alive.data;

import java.util.HashMap;

/**
 * A user's chat with one peer: msgsId names the shared message list, count its number of messages.
 */
public class Chat {

    private String msgsId;
    private String peerId;
    private String peerName;
    private String peerImg;
    /**
     * Nothing here ties count to the message list named by msgsId; it changes only through the
     * constructor or setCount.
     */
    private int count;
    /**
     * A map rather than a number; this class puts no key into it and reads none, so its shape is
     * set by whoever builds it.
     */
    private HashMap<String, Object> timestampLastChanged;

    /**
     * Leaves every field at its default (null strings and map, count 0) until the setters run.
     */
    public Chat() {
    }

    public Chat(String msgsId, String peerId, String peerName, String peerImg, int count,
                HashMap<String, Object> timestampLastChanged) {
        this.msgsId = msgsId;
        this.peerId = peerId;
        this.peerName = peerName;
        this.peerImg = peerImg;
        this.count = count;
        this.timestampLastChanged = timestampLastChanged;
    }

    public String getMsgsId() {
        return msgsId;
    }

    public void setMsgsId(String msgsId) {
        this.msgsId = msgsId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getPeerImg() {
        return peerImg;
    }

    public void setPeerImg(String peerImg) {
        this.peerImg = peerImg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public HashMap<String, Object> getTimestampLastChanged() {
        return timestampLastChanged;
    }

    public void setTimestampLastChanged(HashMap<String, Object> timestampLastChanged) {
        this.timestampLastChanged = timestampLastChanged;
    }
}
