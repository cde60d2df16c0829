/*
 * Dialog click listener that copies the owning BaseFragment's selection into the shared
 * MainFragment2.selectedOption without refreshing the fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ClearFlagListener implements DialogInterface.OnClickListener {

    final BaseFragment owner;

    ClearFlagListener(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MainFragment2.selectedOption = owner.selection;
    }
}
