/*
 * Dialog button handler for a ConfirmDialogFragment. It calls deletePoint on the static
 * PointDetailFragment.pendingFragment, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResetAndDismissListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment fragment;

    ResetAndDismissListener(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        try {
            // A null pendingFragment or a failed delete is printed and ignored, so the removal
            // still runs.
            PointDetailFragment.pendingFragment.deletePoint();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
