/*
 * Click listener for the Show Favorites notice in ItemClickListener; its onClick does nothing, so
 * OK only closes it.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class FavoritesDialogListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClickListener;

    FavoritesDialogListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
