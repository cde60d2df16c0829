/*
 * OK listener for the empty-name alert raised by CategoryConfirmListener. Its click does nothing,
 * so the alert just closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNameErrorListener implements DialogInterface.OnClickListener {
    CategoryConfirmListener listener;

    CategoryNameErrorListener(CategoryConfirmListener listener){
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) { }
}
