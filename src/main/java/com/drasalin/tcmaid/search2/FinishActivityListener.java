/*
 * Click handler that closes the activity hosting the given fragment, which must still be attached
 * because getActivity() is used unchecked.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
	
	final HerbCategoryLinearFragment fragment;

    FinishActivityListener(HerbCategoryLinearFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
		// Close the hosting activity with result code 2
		fragment.getActivity().setResult(2);
		// Follows setResult so that result code reaches the caller.
		fragment.getActivity().finish();
    }
}
