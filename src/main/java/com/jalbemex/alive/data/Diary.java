/*
 * One diary entry held as a bean: the note, an int per text format setting, a sticker number, an
 * image string and a creation time. The one-argument constructor sets only timestampCreated and
 * leaves the rest to the setters. key is kept like the other fields and gets no special handling
 * here.
 */
package com.jalbemex.alive.data;

/**
 * One diary entry. note holds the (possibly encrypted) text; fontStyle bits are 1 bold, 2 italic,
 * 4 underline and 8 strikethrough; sticker 0 means none.
 */
public class Diary {

    private String note;
    /**
     * Flags are combined by addition or OR: 5 = 1 + 4 means bold and underline, and 0 means plain
     * text.
     */
    private int fontStyle;
    private int fontId;
    private int fontSize;
    private int fontColor;
    private int sticker;
    private String image;

    /**
     * A plain long set by the caller, not a server placeholder map as in the chat and channel
     * classes.
     */
    private long timestampCreated;

    private String key;

    public Diary() {
    }

    /**
     * Other fields keep their defaults: note and image null, each int 0, so sticker 0 means none
     * until set.
     */
    public Diary(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
