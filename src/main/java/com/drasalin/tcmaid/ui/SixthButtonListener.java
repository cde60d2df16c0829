package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the editor's goToEnd.
 */
class SixthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    SixthButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View view) {
        editor.goToEnd();
    }
}
