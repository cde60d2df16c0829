/*
 * OK listener for the empty-text alert shown by FormulaSaveListener. It does nothing, so the alert
 * just closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FormulaEmptyErrorListener implements DialogInterface.OnClickListener {
    FormulaSaveListener listener;

    FormulaEmptyErrorListener(FormulaSaveListener listener){
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
