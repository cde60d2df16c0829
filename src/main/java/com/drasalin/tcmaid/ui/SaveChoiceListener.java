/*
 * Positive-button listener for SingleChoiceDialogFragment with an empty body; Save presses go to
 * SaveChoiceClickListener, which is set on the button after show.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SaveChoiceListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment fragment;

    SaveChoiceListener(SingleChoiceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
    }
}
