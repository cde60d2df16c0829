/*
 * Shows a short "This field is not editable." toast on each click. It uses the application
 * context, so owner must still be attached to an activity.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

class ReadOnlyFieldClickListener2 implements View.OnClickListener {

    final PointDetailFragment owner;

    ReadOnlyFieldClickListener2(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

            Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(),
                    "This field is not editable.",
                    Toast.LENGTH_SHORT);
            toast.show();
    }
}
