/*
 * Dialog button listener with an empty onClick. It keeps a CategoryFragment reference that the
 * click never uses.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerD implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerD(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
