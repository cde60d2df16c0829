/*
 * OK handler of the empty-name alert; its empty body only lets the alert close, with nothing else
 * changed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener82 implements DialogInterface.OnClickListener {
    final CategoryNameConfirmListener owner;

    NoOpClickListener82(CategoryNameConfirmListener o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
