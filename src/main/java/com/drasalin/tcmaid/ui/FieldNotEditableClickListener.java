/*
 * Click handler that shows a short toast saying the field is not editable, using the
 * EditorFragment's activity context.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

class FieldNotEditableClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    FieldNotEditableClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        // getActivity must not be null when the click arrives, so the fragment has to be attached.
        Toast toast=Toast.makeText(owner.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
