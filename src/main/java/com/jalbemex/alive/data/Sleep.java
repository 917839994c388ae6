/*
 * Sleep is one sleep entry with a creation time, a duration and a note. newFirst holds the negated
 * creation time, so sorting by it in ascending order lists the newest entries first. key is not
 * set by either constructor and is filled in separately.
 */
package com.jalbemex.alive.data;

public class Sleep {
    /**
     * Время создания записи
     */
    private long timestampCreated;
    /**
     * Продолжительность сна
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

    /**
     * The no-arg constructor is used by the object mapper. Here newFirst stays 0 unless the stored
     * record or setNewFirst supplies it.
     */
    public Sleep() {
    }

    /**
     * Полный конструктор
     *
     * @param timestampCreated время создания записи
     * @param durate           какая продолжительность сна
     * @param note             комментарий
     */
    public Sleep(long timestampCreated, int durate, String note) {
        this.durate = durate;
        this.note = note;
        this.timestampCreated = timestampCreated;
        // Entries created at 1000 and 2000 get -1000 and -2000. Ascending order then puts -2000,
        // the later entry, first. setTimestampCreated does not touch newFirst, so change both
        // together to keep this ordering.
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
