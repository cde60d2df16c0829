/*
 * No button of ConfirmDialogFragment: calls onSearchCleared on the static
 * PointDetailFragment.pendingFragment. It prints any exception, including one from a null target,
 * and then removes the dialog fragment regardless.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmCancelListener implements
        DialogInterface.OnClickListener {

    final ConfirmDialogFragment fragment;

    ConfirmCancelListener(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            PointDetailFragment.pendingFragment.onSearchCleared();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction()
                .remove(fragment).commit();
    }
}
