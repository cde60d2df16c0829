/*
 * Submit handler for a SearchDialog. It passes the trimmed input to the shared category fragment
 * instance's search, printing any exception, then removes the dialog fragment either way.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SubmitClickListener implements DialogInterface.OnClickListener {
	SearchDialog fragment;
	
	SubmitClickListener(SearchDialog fragment) {
		super();
	
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int info) {
		try {
			HerbCategoryLinearFragment.instance.search(fragment.input.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
