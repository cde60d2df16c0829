/*
 * Click listener with an empty body, so its button only closes the alert dialog through the
 * dialog's own handling.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class EmptyClickListener2 implements DialogInterface.OnClickListener {
    final HerbListFragment owner;

    EmptyClickListener2(HerbListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
