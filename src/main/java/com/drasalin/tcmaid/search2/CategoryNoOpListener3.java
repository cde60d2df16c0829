/*
 * Dialog click listener whose onClick does nothing, so an AlertDialog button using it simply
 * dismisses the dialog when pressed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNoOpListener3 implements DialogInterface.OnClickListener {
    final HerbCategoryLinearFragment fragment;

    CategoryNoOpListener3(HerbCategoryLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
