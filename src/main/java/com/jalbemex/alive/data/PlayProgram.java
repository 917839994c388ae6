/*
 * Program state record holding an identity, a name, an item count, items-done and items-note
 * strings, two timestamps, a slot flag, a finish value, a version and an image. The nine-argument
 * constructor sets everything except itemsNote and timestampLastChange. Those two stay null and 0
 * until their setters run.
 */
package com.jalbemex.alive.data;

public class PlayProgram {

	private String progId;
	private String name;
	private int itemsCount;
	private String itemsDone;
	private String itemsNote;
	private long timestampCreated;
	private long timestampLastChange;
	/**
	 * The boolean field isSlotRented is exposed as isSlotRented() and setSlotRented().
	 */
	private boolean isSlotRented;
	private int finishExp;
	private int version;
	private String img;
	
	public PlayProgram(){
		
	}
	
	/**
	 * Stores the arguments as given. itemsCount is not checked against itemsDone, and no timestamp
	 * is taken from the clock.
	 */
	public PlayProgram(String progId, String name, long timestampCreated, boolean isSlotRented, int itemsCount, String itemsDone, int finishExp, int version, String img){
		this.progId=progId;
		this.name=name;
		this.itemsCount=itemsCount;
		this.itemsDone=itemsDone;
		this.timestampCreated=timestampCreated;
		this.isSlotRented=isSlotRented;
		this.finishExp=finishExp;
		this.version=version;
		this.img=img;
	}

	public String getImg() {
		return this.img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * version is a plain int; nothing here increments it when other fields change.
	 */
	public int getVersion() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getProgId() {
		return this.progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public long getTimestampCreated() {
		return this.timestampCreated;
	}

	public void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}

	public boolean isSlotRented() {
		return this.isSlotRented;
	}

	public void setSlotRented(boolean isSlotRented) {
		this.isSlotRented = isSlotRented;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemsCount() {
		return this.itemsCount;
	}

	public void setItemsCount(int itemsCount) {
		this.itemsCount = itemsCount;
	}

	public String getItemsDone() {
		return this.itemsDone;
	}

	public void setItemsDone(String itemsDone) {
		this.itemsDone = itemsDone;
	}

	public long getTimestampLastChange() {
		return this.timestampLastChange;
	}

	/**
	 * The only way to set timestampLastChange; the other setters in this class do not update it.
	 */
	public void setTimestampLastChange(long timestampLastChange) {
		this.timestampLastChange = timestampLastChange;
	}

	public int getFinishExp() {
		return this.finishExp;
	}

	public void setFinishExp(int finishExp) {
		this.finishExp = finishExp;
	}

	public String getItemsNote() {
		return this.itemsNote;
	}

	public void setItemsNote(String itemsNote) {
		this.itemsNote = itemsNote;
	}
}
