/*
 * Dialog button listener whose click does nothing; it only keeps the SearchSpecificFragment given
 * to its constructor.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final SearchSpecificFragment owner;
	
	
	NoOpClickListener(final SearchSpecificFragment _owner) {
		super();
		owner = _owner;
	}
	
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {}
}
