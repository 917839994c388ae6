/*
 * Log entry with an event id, a note, a number and a creation time. Its values are set only by the
 * three-argument constructor, because all setters are private.
 */
package com.jalbemex.alive.data;

import java.util.Date;

public class LogData {
	
	private int eventId;
	private String note;
	private int number;
	private long timestampCreated;

	public LogData(int eventId, String note, int number){
		setEventId(eventId);
		setNote(note);
		setNumber(number);
		// Creation time is the device clock in milliseconds at construction. The no-argument
		// constructor leaves it at 0 and the other fields at their defaults.
		setTimestampCreated((new Date()).getTime());
	}
	
	public LogData(){
		
	}
	
	public int getEventId() {
		return eventId;
	}
	private void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public String getNote() {
		return note;
	}
	private void setNote(String note) {
		this.note = note;
	}
	public int getNumber() {
		return number;
	}
	private void setNumber(int number) {
		this.number = number;
	}
	public long getTimestampCreated() {
		return timestampCreated;
	}
	private void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}
}
