/*
 * Dialog button handler that sets result code 2 on the owner's activity and then finishes it, so
 * the calling screen sees that code.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DialogResultListener implements DialogInterface.OnClickListener {
	final StudyHallDetailFragment owner;
	DialogResultListener(StudyHallDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.getActivity().setResult(2);
		this.owner.getActivity().finish();
	}
}
