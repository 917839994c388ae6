/*
 * Three int counters with setters and increment helpers. All start at 0 through the empty
 * constructor.
 */
package com.jalbemex.alive.data;

public class InfoActs{

	private int opens;
	private int entries;
	private int edits;
	
	public InfoActs(){
		
	}

	public int getOpens() {
		return this.opens;
	}

	public void setOpens(int opens) {
		this.opens = opens;
	}

	public int getEntries() {
		return this.entries;
	}

	public void setEntries(int entries) {
		this.entries = entries;
	}

	public int getEdits() {
		return this.edits;
	}

	public void setEdits(int edits) {
		this.edits = edits;
	}
	
	/**
	 * Each inc method adds one to its field in place. At Integer.MAX_VALUE the value wraps to
	 * Integer.MIN_VALUE.
	 */
	public void incOpens(){
		opens++;
	}
	
	public void incEntries(){
		entries++;
	}
	
	public void incEdits(){
		edits++;
	}
}
