/*
 * Dialog button handler that sets result code 2 on the hosting activity and then finishes it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	HerbLinearFragment fragment;
	
	FinishClickListener(HerbLinearFragment fragment) {
		super();
	
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int id) {
		fragment.getActivity().setResult(2);
		fragment.getActivity().finish();
	}
}
