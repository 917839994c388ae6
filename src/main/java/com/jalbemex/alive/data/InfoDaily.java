/*
 * Four int counters exposed both as public fields and through getters and setters, so either path
 * reads and writes the same value. All start at 0.
 */
package com.jalbemex.alive.data;

public class InfoDaily {
	public int opens;
	public int entries;
	public int edits;
	public int stats;
	
	public InfoDaily(){
		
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

	public int getStats() {
		return this.stats;
	}

	public void setStats(int stats) {
		this.stats = stats;
	}
	
	
	
}
