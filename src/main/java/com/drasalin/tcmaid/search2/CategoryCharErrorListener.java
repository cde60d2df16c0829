/*
 * OK listener for the disallowed-character alert raised by CategoryConfirmListener. Its click does
 * nothing, so the alert just closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryCharErrorListener implements DialogInterface.OnClickListener {
    CategoryConfirmListener listener;

    CategoryCharErrorListener(CategoryConfirmListener listener){
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) { }
}
