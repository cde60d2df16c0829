package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * This only backs the builder's Save button; clicks on it are handled by
 * CategorySaveClickListener.
 */
class CategorySaveListener implements android.content.DialogInterface.OnClickListener {

    final CategoryDialogFragment owner;

    CategorySaveListener(CategoryDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /*
         *  Empty on purpose: the real listener is set on the button after
         *  the dialog is shown, so that the dialog is not dismissed automatically.
         */
    }

}
