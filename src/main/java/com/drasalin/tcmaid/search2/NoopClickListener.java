/*
 * Click handler with an empty body; a button wired to it performs no action of its own.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
	HerbLinearFragment fragment;
	
	NoopClickListener(HerbLinearFragment fragment) {
		super();
	
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int id) {}
}
