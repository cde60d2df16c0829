/*
 * When its dialog button is pressed, sets result code 2 on the fragment's host activity and
 * finishes it, so the starting activity receives that code.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

//This class is used by the UsableItemsFragment
class FinishActivityListener implements DialogInterface.OnClickListener{
	  final UsableItemsFragment fragment;

	  FinishActivityListener(UsableItemsFragment fragment) {
	    this.fragment = fragment;
	  }

		@Override
		public void onClick(DialogInterface dialog,int which) {
			fragment.getActivity().setResult(2);
			fragment.getActivity().finish();
		}
	}
