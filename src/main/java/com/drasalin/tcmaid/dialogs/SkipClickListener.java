package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

/**
 * OK on the "enter a point name first" notice: nothing to do, the image pick is skipped and the
 * dialog button just dismisses it.
 */
class SkipClickListener implements DialogInterface.OnClickListener {
    final PointAddFragment owner;

    SkipClickListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
