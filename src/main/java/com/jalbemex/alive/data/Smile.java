/*
 * One smile session: a list of per-second samples, a note and a creation time. The two-argument
 * constructor stamps the time from the device clock in epoch milliseconds. The empty constructor
 * leaves the time at 0 for the setters to fill.
 */
package com.jalbemex.alive.data;

import java.util.Date;
import java.util.List;

/**
 * One smile session: a sample per second, -1 where no face was seen.
 */
public class Smile {

    /**
     * Position i is second i of the session; e.g. [-1, 3] records no face in the first second and
     * a reading of 3 in the next.
     */
    private List<Integer> samples;
    private String note;

    private long timestampCreated;

    public Smile() {
    }

    /**
     * Stamped with the current clock.
     */
    public Smile(List<Integer> samples, String note) {
        this.samples = samples;
        this.note = note;
        this.timestampCreated = (new Date()).getTime();
    }

    public List<Integer> getSamples() {
        return samples;
    }

    public void setSamples(List<Integer> samples) {
        this.samples = samples;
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
}
