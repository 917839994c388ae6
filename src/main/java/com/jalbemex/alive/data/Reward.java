/*
 * A reward held as a bean with only an empty constructor and getter/setter pairs, so it is filled
 * field by field. Besides its texts and image it carries the exp and coins it grants, a claimed
 * flag and a negated creation time used for ordering.
 */
package com.jalbemex.alive.data;

/**
 * A reward offered to the user. The app only reads it and sets "claimed".
 */
public class Reward {

    private String id;
    private String img;
    private String title;
    private String subtitle;
    private String desc;
    /**
     * Defaults to false, so a reward filled without this field counts as unclaimed.
     */
    private boolean claimed;
    private int exp;
    private int coins;
    /**
     * Stored negated, so ordering by it lists the newest reward first.
     */
    private long timestampCreated;

    public Reward() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }
}
