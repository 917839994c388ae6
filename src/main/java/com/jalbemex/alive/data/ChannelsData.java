/*
 * Holds four plain properties behind a no-argument constructor and getter/setter pairs; unset
 * strings stay null and count stays 0.
 */
package com.jalbemex.alive.data;

/**
 * A channel of the community or library lists; count is its number of messages.
 */
public class ChannelsData {

    private String title;
    private String desc;
    private String photoUrl;
    private int count;

    /**
     * The empty constructor lets bean-style mappers create an instance before calling the setters.
     */
    public ChannelsData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
