/*
 * Dialog button handler that simply finishes the activity hosting the owning fragment, without
 * setting any result code.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener {
	final StudyHallDetailFragment owner;
	DialogFinishListener(StudyHallDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.getActivity().finish();
	}
}
