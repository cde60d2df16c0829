package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

//This class is used by the UsableItemsFragment
class WarningDismissListener implements DialogInterface.OnClickListener{
	  /**
	   * The held fragment is unused; OK only closes the warning and leaves the re-checked row as
	   * it is.
	   */
	  final UsableItemsFragment fragment;

	  WarningDismissListener(UsableItemsFragment fragment) {
	    this.fragment = fragment;
	  }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//Do nothing
		}
	}
