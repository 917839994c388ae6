/*
 * Food entry with a keys string, a note, a creation time, a negated-time sort field and a key
 * string. keys and key are two separate fields.
 */
package com.jalbemex.alive.data;

import java.util.Date;

public class Food {
	
	private String keys;
	private String note;
	
	private long timestampCreated;
	private long newFirst;
	
	private String key;

	public Food(){
		
	}
	
	public Food(String keys, String note){
		this.keys = keys;
		this.note = note;
		
		// Unlike Flow and Meditation, the time comes from the device clock at construction rather
		// than being passed in.
		this.timestampCreated=(new Date()).getTime();
		// Negated so that an ascending order on newFirst lists the newest entries first.
		this.newFirst=-this.timestampCreated;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeys() {
		return this.keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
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
