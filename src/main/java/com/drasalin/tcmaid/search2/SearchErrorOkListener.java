/*
 * OK handler for the search error alert; its body is empty, and it holds the task that created the
 * alert.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class searchErrorOkListener implements DialogInterface.OnClickListener {
	final SearchTask4 task;
	
	searchErrorOkListener(SearchTask4 task) {
		super();
	
		this.task = task;
    }
	public void onClick(DialogInterface dialog, int id) {}

}
