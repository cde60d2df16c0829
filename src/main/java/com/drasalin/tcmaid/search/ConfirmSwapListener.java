/*
 * Confirm listener that stores the BaseFragment's selection in MainFragment2.selectedOption. It
 * then detaches and reattaches the fragment in one transaction, so the fragment's view is torn
 * down and recreated with the new value in place.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ConfirmSwapListener implements DialogInterface.OnClickListener {

    final BaseFragment owner;

    ConfirmSwapListener(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MainFragment2.selectedOption = owner.selection;
        owner.getFragmentManager().beginTransaction().detach(owner).attach(owner).commit();
    }
}
