/*
 * Handles the favorite dialog's Save button: sends the trimmed name and the dialog's mode to the
 * starting fragment's onSave, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

class FavoriteSaveListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    	final String keyword = owner.nameInput.getText().toString().trim();
        owner.manager.onSave(keyword, owner.mode);
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    } // onClick()

    final FavoriteAddDialog owner;    
    FavoriteSaveListener(FavoriteAddDialog dialog) { owner = dialog; }
}// FavoriteSaveListener
