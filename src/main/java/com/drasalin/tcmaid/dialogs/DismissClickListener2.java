/*
 * Dialog button listener holding an AddFormulaFragment; onClick reads neither argument and leaves
 * all state untouched.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {

    final AddFormulaFragment owner;

    DismissClickListener2(AddFormulaFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
