/*
 * Handles the message dialog's button by removing the owning dialog fragment through its fragment
 * manager.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		owner.getFragmentManager().beginTransaction().remove(owner).commit();
	} // onClick()
	
	final MessageDialog owner;	
	MessageOkListener(MessageDialog dialog) { owner = dialog; }

} // MessageOkListener
