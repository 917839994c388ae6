/*
 * Holds the data for one water record: a goal, a creation time in epoch milliseconds, and three
 * lists of step amounts, notes and times. Both constructors stamp the creation time from the
 * current clock. The no-argument constructor starts with three empty lists, while the other keeps
 * the lists it is passed as given.
 */
package com.jalbemex.alive.data;

import java.util.ArrayList;
import java.util.Date;

public class Water {

    /**
     * Milliseconds since the epoch, taken from Date.getTime() at construction unless replaced
     * through the setter.
     */
    private long timestampCreated;

    public long getTimestampCreated() {
        return this.timestampCreated;
    }

    public void setTimestampCreated(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public Water() {
        this.steps = new ArrayList<Float>();
        this.notes = new ArrayList<String>();
        this.whens = new ArrayList<Long>();
        this.timestampCreated = new Date().getTime();
    }

    private float goal;

    public float getGoal() {
        return goal;
    }

    public void setGoal(float goal) {
        this.goal = goal;
    }

    private ArrayList<Float> steps;

    public ArrayList<Float> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<Float> steps) {
        this.steps = steps;
    }

    private ArrayList<String> notes;

    public ArrayList<String> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<String> notes) {
        this.notes = notes;
    }

    private ArrayList<Long> whens;

    public ArrayList<Long> getWhens() {
        return whens;
    }

    public void setWhens(ArrayList<Long> whens) {
        this.whens = whens;
    }

    /**
     * Stores the given list references directly, so later changes to them show here. goal stays 0
     * until setGoal is called.
     */
    public Water(ArrayList<Float> steps, ArrayList<String> notes, ArrayList<Long> whens) {
        this.timestampCreated = new Date().getTime();
        this.steps = steps;
        this.notes = notes;
        this.whens = whens;
    }

}
