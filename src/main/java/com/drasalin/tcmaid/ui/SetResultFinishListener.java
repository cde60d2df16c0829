package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that reports result code 2, then finishes.
 */
class SetResultFinishListener implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment editor;

    SetResultFinishListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setResult must come before finish(), or the caller may not receive the code.
        editor.getActivity().setResult(2);
        editor.getActivity().finish();
    }
}
