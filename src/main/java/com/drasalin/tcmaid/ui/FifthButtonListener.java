package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the editor's goToNext.
 */
class FifthButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    FifthButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.goToNext();
    }
}
