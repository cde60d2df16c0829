/*
 * Dialog button handler that sets result code 2 on the host fragment's activity and finishes it,
 * the same step the fragment's onActivityResult takes for result 2.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ExitOnClickListener implements  android.content.DialogInterface.OnClickListener {
	final NutritionAlphabetFragment fragment;

	ExitOnClickListener(NutritionAlphabetFragment host) {
		fragment = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tell the caller to finish and release
		FragmentActivity activity = fragment.getActivity();
		activity.setResult(2);
		fragment.getActivity().finish();
	}
}
