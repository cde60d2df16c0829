/*
 * OK handler of the forbidden-character alert; its empty body only lets the alert close, with
 * nothing else changed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener92 implements DialogInterface.OnClickListener {
    final CategoryNameConfirmListener owner;

    NoOpClickListener92(CategoryNameConfirmListener o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
