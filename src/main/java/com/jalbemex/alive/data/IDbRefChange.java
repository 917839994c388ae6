/*
 * Single no-argument callback, onDataChanged, for signalling that data changed.
 */
package com.jalbemex.alive.data;

public interface IDbRefChange {
	public void onDataChanged();
}
