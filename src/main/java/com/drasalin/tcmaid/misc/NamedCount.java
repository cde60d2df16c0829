/*
 * Immutable holder pairing a text label with an integer count.
 */
package com.drasalin.tcmaid.misc;

public class NamedCount {

	private final String label;
	private final int    count;

	public NamedCount(String string, int count) {
		this.label = string;
		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
