/*
 * Entry pairing an int activity id with a note, stamped with the time of construction. newFirst
 * mirrors that time negated, and key is assigned later through setKey.
 */
package com.jalbemex.alive.data;

import java.util.Date;

public class HActivity {
	
	private int actId;
	private String note;
	
	private long timestampCreated;
	private long newFirst;
	
	private String key;

	public HActivity(){
		
	}
	
	public HActivity(int actId, String note){
		this.actId = actId;
		this.note = note;
		// Wall-clock milliseconds at construction. The no-argument constructor leaves this field
		// and newFirst at 0.
		this.timestampCreated=(new Date()).getTime();
		// The setters change timestampCreated and newFirst independently, so callers must keep
		// newFirst equal to -timestampCreated themselves.
		this.newFirst=-this.timestampCreated;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getNewFirst() {
		return this.newFirst;
	}

	public void setNewFirst(long newFirst) {
		this.newFirst = newFirst;
	}

	public long getTimestampCreated() {
		return this.timestampCreated;
	}

	public void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}

	public int getActId() {
		return this.actId;
	}

	public void setActId(int actId) {
		this.actId = actId;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
}
