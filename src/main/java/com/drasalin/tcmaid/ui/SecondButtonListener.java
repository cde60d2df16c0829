package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards a tap to the editor's toggleAltImage.
 */
class SecondButtonListener implements View.OnClickListener {
    final PulseDiagDetailFragment editor;

    SecondButtonListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.toggleAltImage();
    }
}
