/*
 * Empties the owning ClearableEditText's inner field on click; the text watcher then hides the
 * clear button again.
 */
package com.drasalin.tcmaid.subclass;

import android.view.View;

class ClearButtonListener implements View.OnClickListener
{
	final ClearableEditText owner;

	ClearButtonListener(ClearableEditText owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.editText.setText("");
	}
}
