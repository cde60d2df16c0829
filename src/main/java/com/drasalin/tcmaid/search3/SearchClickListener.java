/*
 * Search button handler: it sends the trimmed text of the dialog's field to
 * PointsListFragment.pendingFragment.onSearch, printing any exception, then removes the dialog
 * fragment regardless.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchClickListener implements DialogInterface.OnClickListener {
	final SearchDialogFragment3 dialog;
	SearchClickListener(SearchDialogFragment3 dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		try {
			PointsListFragment.pendingFragment.onSearch(dialog.searchField.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
	}
}
