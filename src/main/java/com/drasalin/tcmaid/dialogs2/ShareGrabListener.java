/*
 * Handles the share dialog's Grab/Post button. It passes the trimmed keyword, the trimmed password
 * and the grab flag to the starting fragment's onShare, then removes the dialog.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

class ShareGrabListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
        owner.manager.onShare(owner.keywordInput.getText().toString().trim(), owner.passwordInput.getText().toString().trim(), owner.grabMode);
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    } // onClick()
	
	final ShareFavoriteDialog owner;	
    ShareGrabListener(ShareFavoriteDialog dialog) { owner = dialog; }

}// ShareGrabListener
