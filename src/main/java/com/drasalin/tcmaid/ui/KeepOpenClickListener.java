/*
 * Dialog click handler holding a PointDetailFragment; onClick does nothing, so clicking it leaves
 * all state as it was.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class KeepOpenClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment owner;

    KeepOpenClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {


    }

}
