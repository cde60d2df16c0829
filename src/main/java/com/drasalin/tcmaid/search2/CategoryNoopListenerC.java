/*
 * Click listener that does nothing when pressed. It only keeps the CategoryFragment passed to its
 * constructor.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerC implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerC(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
