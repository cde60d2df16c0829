package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Class to close pager and return results
class ResultDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The result must be set before finish() for the caller to receive it.
		fragment.getActivity().setResult(2);
		fragment.getActivity().finish();
	};

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	ResultDialogListener(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
