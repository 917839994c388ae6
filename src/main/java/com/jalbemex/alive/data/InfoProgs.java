package com.jalbemex.alive.data;

import java.util.ArrayList;

/**
 * Program usage counters, read and written through the public fields; the lists hold program keys
 * and start empty.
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
}
