/*
 * Answers a click on a read-only auricular field with a short toast; the fragment must still be
 * attached, since getActivity() is dereferenced without a check.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

class AuricularReadOnlyClickListener implements android.view.View.OnClickListener {
    final AuricularDetailFragment auricularFragment;

    AuricularReadOnlyClickListener(AuricularDetailFragment fragment) {
        auricularFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.auricularFragment.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT).show();
    }
}
