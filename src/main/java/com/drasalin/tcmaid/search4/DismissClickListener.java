package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/**
 * Click listener that only lets the dialog close.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    final LocalSearchFragment owner;

    DismissClickListener(LocalSearchFragment owner) {
        this.owner = owner;
    }

    /**
     * Empty on purpose; the button press closes the dialog by itself.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
