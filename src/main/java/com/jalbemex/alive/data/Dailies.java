/*
 * Seven public int counters plus a filled flag. clear() zeroes all seven and resets isFilled to
 * false so the instance can be reused.
 */
package com.jalbemex.alive.data;

public class Dailies {

    public int expFood, expSleep, expFlow;

    public int expSport, expMed, expDailies, expWater;

    public boolean isFilled;

    public void clear(){
        expFood = 0;
        expSleep = 0;
        expSport = 0;
        expMed = 0;
        expFlow = 0;
        expDailies = 0;
        expWater = 0;

        isFilled = false;
    }
}
