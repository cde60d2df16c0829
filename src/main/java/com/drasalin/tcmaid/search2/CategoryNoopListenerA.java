/*
 * Dialog click listener that ignores the click. It holds a CategoryFragment reference that onClick
 * never reads.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerA implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerA(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
