package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

@SuppressWarnings("unused")
class EmptyCategoryDialogListener implements DialogInterface.OnClickListener {
	final ScalpListFragment owner;

	EmptyCategoryDialogListener(ScalpListFragment parent)
	{
		owner = parent;
	}

    /**
     * OK only closes the dialog; an empty search never sets isSearching.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
	// Nothing to do
    }
}
