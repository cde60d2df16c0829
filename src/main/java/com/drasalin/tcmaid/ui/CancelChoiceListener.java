/*
 * Negative-button handler for SingleChoiceDialogFragment. It calls onNegativeAction on the static
 * PulseDiagDetailFragment.activeInstance, then removes the picker fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelChoiceListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment fragment;

    CancelChoiceListener(SingleChoiceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // A null activeInstance or a failing callback is caught and printed, so the removal
            // below still runs.
            PulseDiagDetailFragment.activeInstance.onNegativeAction();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
