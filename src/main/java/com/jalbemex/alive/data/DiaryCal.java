/*
 * Holder for a single int field, etc, with a plain getter and setter.
 */
package com.jalbemex.alive.data;

public class DiaryCal {

	private int etc;

	public int getEtc() {
		return this.etc;
	}

	public void setEtc(int etc) {
		this.etc = etc;
	}

}
