package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

@SuppressWarnings("unused")
class InvalidSearchDialogListener implements DialogInterface.OnClickListener {
	final ScalpListFragment owner;

	InvalidSearchDialogListener(ScalpListFragment parent)
	{
		owner = parent;
	}

    /**
     * OK only closes the dialog; runSearch already cleared isSearching before showing it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
	// Nothing to do
    }
}
