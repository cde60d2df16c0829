/*
 * Click handler that shows a short "This field is not editable." toast on any tap, whatever the
 * owner's mode; ReadOnlyCheckListener shows it only in edit mode.
 */
package com.drasalin.tcmaid.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

class ReadOnlyToastListener implements View.OnClickListener {

    final PulseDiagDetailFragment owner;

    ReadOnlyToastListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Context context = owner.getActivity().getApplicationContext();
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, "This field is not editable.", duration);
        toast.show();
    }
}
