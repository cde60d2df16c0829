package com.drasalin.tcmaid.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Same toast as ReadOnlyToastListener, but shown only while the owner is in edit mode.
 */
class ReadOnlyCheckListener implements View.OnClickListener {

    final PulseDiagDetailFragment owner;

    ReadOnlyCheckListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // In view mode the tap is silently ignored.
        if (owner.editMode) {
            Context context = owner.getActivity().getApplicationContext();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, "This field is not editable.", duration);
            toast.show();
        }
    }
}
