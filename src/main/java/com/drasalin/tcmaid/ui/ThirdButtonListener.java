package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the editor's goToStart.
 */
class ThirdButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    ThirdButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.goToStart();
    }
}
