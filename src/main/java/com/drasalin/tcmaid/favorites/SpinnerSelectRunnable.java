package com.drasalin.tcmaid.favorites;

import android.widget.Spinner;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;

/**
 * Runnable that attaches an adapter to a spinner and selects the first entry equal to the given
 * string, ignoring case.
 */
class SpinnerSelectRunnable implements Runnable {
	final FavoritesFragment owner;

	final SimpleTextAdapter adapter;

	final Spinner spinner;

	final String selection;

	SpinnerSelectRunnable(FavoritesFragment fragment,
                          SimpleTextAdapter a, Spinner s, String sel) {
		owner = fragment;
		adapter = a;
		spinner = s;
		selection = sel;
	}

	@Override
	public void run() {
		String spinString;
		int matchIndex;
		int position;

		// Select this one...
		adapter.setDropDownViewResource(
                R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Index 0 is kept when nothing matches or the selection is null. For example, entries
		// Alpha and Beta with "beta" select 1, and with "Gamma" select 0.
		matchIndex = 0;
		for (position = 0; position < spinner.getCount(); position++) {
			spinString = (String) spinner.getItemAtPosition(position);
			if (spinString.equalsIgnoreCase(selection)) {
				matchIndex = position;
				break;
			}
		}
		spinner.setSelection(matchIndex);
	}
}
