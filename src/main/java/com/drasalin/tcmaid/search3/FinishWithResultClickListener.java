/*
 * Button handler that finishes the owner's activity with result RESULT_FIRST_USER + 1, which is 2,
 * distinct from RESULT_OK and RESULT_CANCELED.
 */
package com.drasalin.tcmaid.search3;

import android.app.Activity;
import android.content.DialogInterface;

class FinishWithResultClickListener implements DialogInterface.OnClickListener {
	final PulseDiagListFragment owner;
	FinishWithResultClickListener(PulseDiagListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			owner.getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
			owner.getActivity().finish();
	}

}
