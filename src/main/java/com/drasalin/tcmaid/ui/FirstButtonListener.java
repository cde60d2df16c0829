package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a toolbar tap to the editor's goHome.
 */
class FirstButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    FirstButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.goHome();
    }
}
