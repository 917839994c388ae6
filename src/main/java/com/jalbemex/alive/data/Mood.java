/*
 * Mood entry holding an int level, a keys string, a note and a separate key. It is timestamped at
 * construction, and newFirst is set to the negated time for newest-first ordering.
 */
package com.jalbemex.alive.data;

import java.util.Date;

public class Mood {
	
	private int level;
	private String keys;
	private String note;
	
	private long timestampCreated;
	private long newFirst;
	
	private String key;

	public Mood(){
		
	}
	
	/**
	 * Nothing limits level; any int is stored as given.
	 */
	public Mood(int level, String keys, String note){
		this.level = level;
		this.keys = keys;
		this.note = note;

		// Device clock milliseconds. The no-argument constructor leaves both time fields at 0.
		this.timestampCreated=(new Date()).getTime();
		this.newFirst=-this.timestampCreated;
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * key is unrelated to keys and is never set by either constructor.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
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
