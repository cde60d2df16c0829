/*
 * Dialog click listener that ignores every click. It only keeps the CategoryFragment given at
 * construction.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerF implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerF(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
