/*
 * Click listener for the Field Display notice in ItemClickListener; its onClick does nothing, so
 * OK only closes it.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class FieldDisplayDialogListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClickListener;

    FieldDisplayDialogListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
