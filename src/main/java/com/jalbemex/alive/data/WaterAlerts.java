/*
 * Water reminder settings held as a bean: an on/off flag, an interval and a start and end time of
 * day in minutes. Example: start 480 and end 1320 cover 08:00 to 22:00. Nothing here checks that
 * start precedes end or that interval is positive.
 */
package com.jalbemex.alive.data;

/**
 * Water reminder settings: every interval minutes between start and end, both in minutes of the
 * day.
 */
public class WaterAlerts {

    private boolean active;
    private int interval;
    private int start;
    private int end;

    public WaterAlerts() {
    }

    public WaterAlerts(boolean active, int interval, int start, int end) {
        this.active = active;
        this.interval = interval;
        this.start = start;
        this.end = end;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
