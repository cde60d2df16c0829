/*
 * Handles the share dialog's Cancel button by removing the dialog fragment; no result reaches the
 * starting fragment.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

class ShareCancelListener implements View.OnClickListener {
	@Override
	public void onClick(View v)	{		
		owner.getFragmentManager().beginTransaction().remove(owner).commit();
	} // onClick()
	
	final ShareFavoriteDialog owner;	
	ShareCancelListener(ShareFavoriteDialog dialog) { owner = dialog; }
	
} // ShareCancelListener
