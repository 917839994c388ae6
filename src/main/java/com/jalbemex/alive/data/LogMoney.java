/*
 * Money event record with an event id, an int amount, a sender name and id, and a creation time.
 * Every setter is private, so the values are fixed once the only constructor runs.
 */
package com.jalbemex.alive.data;

import java.util.Date;

public class LogMoney {

	private int eventId;
	private int amount;
	private String fromName;
	private String fromId;
	private long timestampCreated;

	/**
	 * There is no no-argument constructor, so instances come only from this one, with all four
	 * values supplied.
	 */
	public LogMoney(int eventId, int amount, String fromName, String fromId){
		setEventId(eventId);
		setAmount(amount);
		// The timestamp is read from the device clock here, between the amount and the sender
		// fields; this order has no effect on the result.
		setTimestampCreated((new Date()).getTime());
		setFromName(fromName);
		setFromId(fromId);
	}
	
	public int getEventId() {
		return eventId;
	}
	private void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public int getAmount() {
		return amount;
	}
	private void setAmount(int amount) {
		this.amount = amount;
	}
	public long getTimestampCreated() {
		return timestampCreated;
	}
	private void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}
	public String getFromName() {
		return fromName;
	}
	private void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getFromId() {
		return fromId;
	}
	private void setFromId(String fromId) {
		this.fromId = fromId;
	}
	
}
