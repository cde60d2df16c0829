/*
 * Dialog button handler that closes the fragment's host activity with result code 2.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

@SuppressWarnings("unused")
class ExitOnClickListener implements DialogInterface.OnClickListener{
	final ScalpListFragment owner;

	ExitOnClickListener(ScalpListFragment owner_)
	{
		owner = owner_;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Set before finish so the activity's caller receives code 2.
    	owner.getActivity().setResult(2);
    	owner.getActivity().finish();
    }
}
