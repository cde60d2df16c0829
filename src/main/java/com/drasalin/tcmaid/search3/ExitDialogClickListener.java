/*
 * Click listener for a dialog that, for any button, sets result code 2 on the owning fragment's
 * host activity and then finishes that activity.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final PointsListFragment owner;

    ExitDialogClickListener(PointsListFragment pointsListFragment) {
        owner = pointsListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        FragmentActivity activity = owner.getActivity();
        activity.setResult(2);
        // Exit immediately
        owner.getActivity().finish();
    }
}
