/*
 * Dialog button handler that does nothing, so the database-error alert simply closes on OK.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final StudyHallFragment owner;

    NoOpClickListener2(StudyHallFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
