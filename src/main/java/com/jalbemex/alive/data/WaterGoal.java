/*
 * Holds a water goal setting: two integer unit codes, one for volume and one for mass, a mass
 * value, a goal value and a note, with a getter and setter for each.
 */
package com.jalbemex.alive.data;

public class WaterGoal {

    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    private int unitVolume;

    public int getUnitVolume() {
        return unitVolume;
    }

    public void setUnitVolume(int unitVolume) {
        this.unitVolume = unitVolume;
    }

    private int unitMass;

    public int getUnitMass() {
        return unitMass;
    }

    public void setUnitMass(int unitMass) {
        this.unitMass = unitMass;
    }

    private float mass;

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    private float goal;

    public float getGoal() {
        return goal;
    }

    public void setGoal(float goal) {
        this.goal = goal;
    }

    /**
     * Leaves every field at its Java default: 0 for the numbers and null for the note.
     */
    public WaterGoal() {
    }

    /**
     * Fills all five fields in one step, unlike the empty constructor, which leaves them to the
     * setters.
     */
    public WaterGoal(int unitVolume, int unitMass, float mass, float goal, String note) {
        this.unitVolume = unitVolume;
        this.unitMass = unitMass;
        this.mass = mass;
        this.goal = goal;
        this.note = note;
    }

}
