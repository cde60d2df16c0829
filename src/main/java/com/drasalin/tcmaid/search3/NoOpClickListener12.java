/*
 * OK handler for the empty-selection alert raised on Save; its empty body lets the alert close
 * while selection continues.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener12 implements DialogInterface.OnClickListener {
    final SaveSelectionClickListener owner;

    NoOpClickListener12(SaveSelectionClickListener o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
