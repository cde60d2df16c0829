/*
 * Dialog click handler built with a PointDetailFragment; onClick has an empty body, so clicking
 * alters no state.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {

    final PointDetailFragment owner;

    DismissClickListener2(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
