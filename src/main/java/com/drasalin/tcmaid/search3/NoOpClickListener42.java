/*
 * Button handler with an empty body: pressing its button has only the dialog's default effect of
 * closing.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener42 implements DialogInterface.OnClickListener {
    final HerbCategoryListFragment owner;

    NoOpClickListener42(HerbCategoryListFragment o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
