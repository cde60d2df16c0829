/*
 * Dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close as usual.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	  final BigDisplayFragment fragment;

	  EmptyDialogClickListener(BigDisplayFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(DialogInterface dialog, int which) { // Nothing;
	  }
	}
