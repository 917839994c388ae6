/*
 * A quote held as a bean with only an empty constructor and getter/setter pairs, so it is built
 * empty and then filled field by field.
 */
package com.jalbemex.alive.data;

/**
 * A quote with its author; likes is stored negated.
 */
public class Quote {

    private String id;
    private String text;
    private String author;
    private String authImg;
    /**
     * A quote liked 3 times holds -3, so ascending order places it before one holding -1.
     */
    private int likes;

    public Quote() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthImg() {
        return authImg;
    }

    public void setAuthImg(String authImg) {
        this.authImg = authImg;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
