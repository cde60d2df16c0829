/*
 * Dialog click listener whose onClick does nothing, so pressing its button only closes the dialog.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final FragmentBaseClass fragment;

    NoOpDialogListener2(FragmentBaseClass baseClass) {
        fragment = baseClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
