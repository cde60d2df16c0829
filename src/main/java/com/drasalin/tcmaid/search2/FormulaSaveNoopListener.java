/*
 * Save listener handed to the dialog builder. It does nothing, because the button's view click
 * handler is replaced after the dialog is shown.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FormulaSaveNoopListener implements DialogInterface.OnClickListener {
    final FormulaSelectDialogFragment fragment;

    FormulaSaveNoopListener(FormulaSelectDialogFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
