package com.drasalin.tcmaid.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Same toast as ReadOnlyToastListener, but shown only while the editor is in edit mode.
 */
class ReadOnlyCheckListener implements View.OnClickListener {

    final PulseDiagDetailFragment editor;

    ReadOnlyCheckListener(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // In view mode the tap is silently ignored.
        if (editor.editMode) {
            Context context = editor.getActivity().getApplicationContext();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, "This field is not editable.", duration);
            toast.show();
        }
    }
}
