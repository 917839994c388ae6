/*
 * Sport is one sport entry with a creation time, a duration and a note. newFirst is derived from
 * the creation time so that an ascending sort gives newest-first order. key is not assigned by the
 * constructors and is set afterwards.
 */
package com.jalbemex.alive.data;

public class Sport {
    /**
     * Время создания записи
     */
    private long timestampCreated;
    /**
     * Продолжительность
     */
    private int durate;
    /**
     * Примечание
     */
    private String note;
    /**
     * Значение для сортировки (новые первыми)
     */
    private long newFirst;
    /**
     * Ключ записи
     */
    private String key;

    public Sport() {
    }

    /**
     * Полный конструктор
     *
     * @param timestampCreated время создания записи
     * @param durate           продолжительность
     * @param note             комментарий
     */
    public Sport(long timestampCreated, int durate, String note) {
        this.durate = durate;
        this.note = note;
        this.timestampCreated = timestampCreated;
        // Negating the time reverses the order: 5000 becomes -5000, which sorts before -3000
        // (created at 3000). setTimestampCreated leaves newFirst as it was, so keep the two in
        // step by hand.
        this.newFirst = -timestampCreated;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDurate() {
        return durate;
    }

    public void setDurate(int durate) {
        this.durate = durate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimestampCreated() {
        return timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public long getNewFirst() {
        return newFirst;
    }

    public void setNewFirst(long newFirst) {
        this.newFirst = newFirst;
    }
}
