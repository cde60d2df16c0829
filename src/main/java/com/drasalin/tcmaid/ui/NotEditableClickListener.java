/*
 * Click handler that shows a short toast saying the field is not editable. The toast is built on
 * the application context of the owner's activity.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

class NotEditableClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    NotEditableClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        Toast.makeText(owner.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT).show();
    }
}
