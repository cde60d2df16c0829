/*
 * Watcher that keeps the clear button visible exactly while the field holds text, reacting in
 * onTextChanged to the full new text.
 */
package com.drasalin.tcmaid.subclass;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ClearableTextWatcher implements TextWatcher
{
	final ClearableEditText owner;

	ClearableTextWatcher(ClearableEditText owner)
	{
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, including the empty setText from ClearButtonListener, which hides
		// the button again.
		if (s.length() > 0) {
			owner.clearButton.setVisibility(View.VISIBLE);
		} else {
			owner.clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

}
