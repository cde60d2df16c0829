/*
 * Dialog button listener whose onClick is empty. Its stored CategoryFragment is not read by
 * onClick.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerB implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerB(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
