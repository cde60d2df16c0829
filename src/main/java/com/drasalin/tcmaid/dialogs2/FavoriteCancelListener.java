/*
 * Handles the favorite dialog's Cancel button by calling the starting fragment's onCancel first
 * and then removing the dialog fragment.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

class FavoriteCancelListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
        owner.manager.onCancel();
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    } // onClick()
	
	final FavoriteAddDialog owner;	
    FavoriteCancelListener(FavoriteAddDialog dialog) { owner = dialog; }

} // FavoriteCancelListener
