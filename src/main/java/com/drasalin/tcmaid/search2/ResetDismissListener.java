/*
 * Button handler for a SearchDialog. It resets the shared category fragment instance's state,
 * printing any exception, then removes the dialog fragment regardless.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResetDismissListener implements DialogInterface.OnClickListener {
	SearchDialog fragment;
	
	ResetDismissListener(SearchDialog fragment) {
		super();
	
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int id) {
		try {
			HerbCategoryLinearFragment.instance.resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
