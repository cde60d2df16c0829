/*
 * Cancel button of SearchDialogFragment4. It calls onDataRefreshed on the static
 * ScalpDetailFragment.activeFragment and prints any exception, including one from a null
 * reference, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelClickListener2 implements DialogInterface.OnClickListener {

    final SearchDialogFragment4 owner;

    SearchCancelClickListener2(SearchDialogFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            ScalpDetailFragment.activeFragment.onDataRefreshed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
