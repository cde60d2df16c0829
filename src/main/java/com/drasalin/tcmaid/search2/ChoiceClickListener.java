package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * Passes the chosen index to DiagnosisLinearListFragment.activeInstance.applyFilter, then removes the dialog
 * fragment. A failure in the handler is only printed and does not stop the removal.
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {
    final SortDialogFragment fragment;

    ChoiceClickListener(final SortDialogFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        try {
            DiagnosisLinearListFragment.activeInstance.applyFilter(whichButton);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove the dialog fragment
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }

}
