/*
 * OK listener for the no-selection alert shown by FormulaSaveListener. Its click does nothing, so
 * the alert just closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FormulaSelectErrorListener implements DialogInterface.OnClickListener {
    FormulaSaveListener listener;

    FormulaSelectErrorListener(FormulaSaveListener listener){
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
