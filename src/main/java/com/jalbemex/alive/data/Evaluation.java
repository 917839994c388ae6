/*
 * Stores one answered evaluation: five scores, a note and the time it was made. The seven-argument
 * constructor also derives newFirst from that time. The setters set each field alone, so a caller
 * that changes timestampCreated must also change newFirst to keep the two in step.
 */
package com.jalbemex.alive.data;

/**
 * Answers (1 to 7) to the five evaluation questions, with an optional note.
 */
public class Evaluation {

    private int q1;
    private int q2;
    private int q3;
    private int q4;
    private int q5;
    private String note;

    private long timestampCreated;
    /**
     * Equals -timestampCreated only when set by the constructor; e.g. time 1000 gives -1000 and
     * time 2000 gives -2000, which sorts before it.
     */
    private long newFirst;

    /**
     * Leaves every score at 0, outside the 1 to 7 range, until the setters fill it.
     */
    public Evaluation() {
    }

    /**
     * Scores are stored as given; nothing here checks the 1 to 7 range.
     */
    public Evaluation(long time, int q1, int q2, int q3, int q4, int q5, String note) {
        this.q1 = q1;
        this.q2 = q2;
        this.q3 = q3;
        this.q4 = q4;
        this.q5 = q5;
        this.note = note;
        this.timestampCreated = time;
        // Negated so ascending order lists newest first.
        this.newFirst = -time;
    }

    public int getQ1() {
        return q1;
    }

    public void setQ1(int q1) {
        this.q1 = q1;
    }

    public int getQ2() {
        return q2;
    }

    public void setQ2(int q2) {
        this.q2 = q2;
    }

    public int getQ3() {
        return q3;
    }

    public void setQ3(int q3) {
        this.q3 = q3;
    }

    public int getQ4() {
        return q4;
    }

    public void setQ4(int q4) {
        this.q4 = q4;
    }

    public int getQ5() {
        return q5;
    }

    public void setQ5(int q5) {
        this.q5 = q5;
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
