/*
 * Handles the favorite dialog's Delete button: passes the trimmed text of the name field to the
 * starting fragment's onDelete, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

class FavoriteDeleteListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    	final String keyword = owner.nameInput.getText().toString().trim();
        owner.manager.onDelete(keyword);
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    } // onClick()
    
    final FavoriteAddDialog owner;    
    FavoriteDeleteListener(FavoriteAddDialog dialog) { owner = dialog; }
    
}// FavoriteDeleteListener
