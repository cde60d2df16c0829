/*
 * Placeholder for the selection dialog's Save button, which is bypassed once that dialog overrides
 * the button's click handling.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener102 implements DialogInterface.OnClickListener {
    final CategorySelectionDialog owner;

    NoOpClickListener102(CategorySelectionDialog o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
