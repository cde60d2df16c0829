/*
 * Click handler for TongueDiagDetailFragment views. It takes the application context from the
 * fragment's activity, so it needs an attached fragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

// Shows a "not editable" toast.
class ListNotEditableListener implements View.OnClickListener {
    final TongueDiagDetailFragment fragment;
    ListNotEditableListener(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        Toast.makeText(
                fragment.getActivity().getApplicationContext(),
                "This field is not editable.",
                Toast.LENGTH_SHORT
        ).show();
    }
}
