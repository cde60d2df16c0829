/*
 * Empty Save listener for the picker; PickerSaveListener, set on the button after show(), replaces
 * the handler that would call it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class PickerNoOpListener implements DialogInterface.OnClickListener {
    final CategoryPickerDialog fragment;

    PickerNoOpListener(CategoryPickerDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
