/*
 * Click listener whose onClick takes no action. It stores a CategoryFragment that onClick does not
 * read.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoopListenerE implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryNoopListenerE(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {}

}
