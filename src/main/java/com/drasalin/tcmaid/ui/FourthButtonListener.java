package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the editor's goToPrevious.
 */
class FourthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    FourthButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.goToPrevious();
    }
}
