package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

//This class is used by the UsableItemsFragment
class DatabaseErrorListener implements DialogInterface.OnClickListener{
	  /**
	   * The held fragment is unused; OK only closes the database error dialog.
	   */
	  final UsableItemsFragment fragment;

	  DatabaseErrorListener(UsableItemsFragment fragment) {
	    this.fragment = fragment;
	  }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//Do nothing
		}
	}
