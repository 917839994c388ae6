/*
 * Entry with an int duration, a note, a creation time, a negated-time sort field and a string key.
 * key is set only through setKey, never by either constructor.
 */
package com.jalbemex.alive.data;

public class Flow {
	
	private int durate;
	private String note;
	
	private long timestampCreated;
	/**
	 * Must be kept equal to -timestampCreated by the caller; setTimestampCreated does not update
	 * it.
	 */
	private long newFirst;
	
	private String key;
	
	public Flow(){
		
	}
	
	/**
	 * The caller supplies the timestamp, and newFirst is its negation: 500 becomes -500, so later
	 * entries sort earlier in ascending order.
	 */
	public Flow(long timestampCreated, int durate, String note){
		this.durate = durate;
		this.note = note;
		
		this.timestampCreated=timestampCreated;
		this.newFirst=-timestampCreated;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getDurate() {
		return this.durate;
	}

	public void setDurate(int durate) {
		this.durate = durate;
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
