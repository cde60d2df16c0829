/*
 * Holds a PointAddFragment and implements a dialog click callback whose body is empty, so clicks
 * cause no action here.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final PointAddFragment owner;

    NoOpClickListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
