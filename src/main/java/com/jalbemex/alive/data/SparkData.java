package com.jalbemex.alive.data;

/**
 * A spark of the library: a title, a text and a picture.
 */
public class SparkData {

    private String title;
    private String text;
    private String sparkImg;

    public SparkData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSparkImg() {
        return sparkImg;
    }

    public void setSparkImg(String sparkImg) {
        this.sparkImg = sparkImg;
    }
}
