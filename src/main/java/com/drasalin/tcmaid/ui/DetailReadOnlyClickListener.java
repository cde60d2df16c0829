/*
 * Shows a short "not editable" toast for a read-only herb field; getActivity() is used without a
 * check, so the fragment must be attached when clicked.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

class DetailReadOnlyClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailReadOnlyClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.herbDetailFragment.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT).show();
    }
}
