/*
 * OK handler for the no-items alert raised on Save; its empty body lets the alert close while the
 * selection dialog stays.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener11 implements DialogInterface.OnClickListener {
    final SaveSelectionClickListener owner;

    NoOpClickListener11(SaveSelectionClickListener o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
