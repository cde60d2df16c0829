/*
 * Click handler holding a SearchTask5; its onClick is empty, so pressing the button does nothing
 * extra.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final SearchTask5 owner;
	DismissClickListener(SearchTask5 owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
