package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the editor's host activity without setting a result.
 */
class CloseHostActivityListener implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment editor;

    CloseHostActivityListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.getActivity().finish();
    }
}
