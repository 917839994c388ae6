package com.jalbemex.alive.data;

/**
 * The user's public profile. gender is "M", "F" or empty; dob 0 means unset.
 */
public class UserProfile {

    private String name;
    private String img;
    private String gender;
    private long dob;

    public UserProfile() {
    }

    public UserProfile(String name, String img, String gender, long dob) {
        this.name = name;
        this.img = img;
        this.gender = gender;
        this.dob = dob;
    }

    /**
     * Replaces null strings with "", so callers can compare them directly.
     */
    public void normalize() {
        if (name == null) name = "";
        if (img == null) img = "";
        if (gender == null) gender = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getDob() {
        return dob;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }
}
