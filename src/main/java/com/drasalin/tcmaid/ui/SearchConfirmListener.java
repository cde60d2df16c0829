/*
 * Search-button handler of SearchDialogFragment3. It trims the typed text (for example "  abc "
 * becomes "abc"), hands it to activeInstance.performSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchConfirmListener implements DialogInterface.OnClickListener {

    final SearchDialogFragment3 fragment;

    SearchConfirmListener(SearchDialogFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            PulseDiagDetailFragment.activeInstance.performSearch(this.fragment.input.getText().toString().trim());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Removal still runs if the search call throws.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
