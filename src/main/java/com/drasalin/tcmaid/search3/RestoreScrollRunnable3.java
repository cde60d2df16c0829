/*
 * Scrolls the fragment's list back to the saved first visible row and pixel offset; a stale-data
 * or illegal-state error leaves the scroll unchanged.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class RestoreScrollRunnable3 implements Runnable {
	final NutritionAlphabetFragment fragment;

	RestoreScrollRunnable3(NutritionAlphabetFragment host) {
		fragment = host;
	}

	@Override
	public void run() {
		try {
			fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
		} catch (StaleDataException | IllegalStateException ex) {
		}
	}
}
