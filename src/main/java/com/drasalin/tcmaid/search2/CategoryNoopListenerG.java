/*
 * Dialog button listener with an empty body. Its CategoryFragment field is never read by onClick.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerG implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerG(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
