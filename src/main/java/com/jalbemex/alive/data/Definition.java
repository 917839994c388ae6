/*
 * Note with a creation time. newFirst holds the negated timestamp, so an ascending sort on it
 * lists the newest first.
 */
package com.jalbemex.alive.data;

public class Definition {

	/**
	 * Public separator token; nothing in this class splits or joins on it.
	 */
	public static final String SEP_LINES="<s!l>";
	
	private String note;
	private long timestampCreated;
	private long newFirst;
	
	public Definition(){
		
	}
	
	public Definition(String note, long timestampCreated){
		this.note=note;
		this.timestampCreated=timestampCreated;
		// For example, timestampCreated 1000 gives newFirst -1000, which sorts before 900's -900.
		this.newFirst=-timestampCreated;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getTimestampCreated() {
		return this.timestampCreated;
	}

	public void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}

	public long getNewFirst() {
		return this.newFirst;
	}

	public void setNewFirst(long newFirst) {
		this.newFirst = newFirst;
	}
}
