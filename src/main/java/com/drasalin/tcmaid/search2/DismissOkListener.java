/*
 * Empty OK handler for a CategoryListFragment dialog, so pressing OK only lets AlertDialog's
 * default dismissal close it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DismissOkListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    DismissOkListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
