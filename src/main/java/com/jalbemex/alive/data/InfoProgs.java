package com.jalbemex.alive.data;

import java.util.ArrayList;

/**
 * Program usage counters. The fields are public, so direct writes and the setters change the same
 * state; the lists hold program keys and start empty.
 */
public class InfoProgs {
	public int created;
	public int edited;
	public ArrayList<String> played;
	public ArrayList<String> backed;
	public ArrayList<String> flagged;
	public ArrayList<String> seen;
	
	public InfoProgs(){
		played = new ArrayList<>();
		backed = new ArrayList<>();
		flagged = new ArrayList<>();
		seen = new ArrayList<>();
	}

	public int getCreated() {
		return this.created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getEdited() {
		return this.edited;
	}

	public void setEdited(int edited) {
		this.edited = edited;
	}

	public ArrayList<String> getPlayed() {
		return this.played;
	}

	public void setPlayed(ArrayList<String> played) {
		this.played = played;
	}

	public ArrayList<String> getBacked() {
		return this.backed;
	}

	public void setBacked(ArrayList<String> backed) {
		this.backed = backed;
	}

	public ArrayList<String> getFlagged() {
		return this.flagged;
	}

	public void setFlagged(ArrayList<String> flagged) {
		this.flagged = flagged;
	}

	public ArrayList<String> getSeen() {
		return this.seen;
	}

	public void setSeen(ArrayList<String> seen) {
		this.seen = seen;
	}
}
