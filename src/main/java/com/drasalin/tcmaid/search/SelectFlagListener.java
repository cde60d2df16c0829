/*
 * Dialog click listener whose only effect is writing the owning BaseFragment's selection to the
 * static MainFragment2.selectedOption.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class SelectFlagListener implements DialogInterface.OnClickListener {

    final BaseFragment owner;

    SelectFlagListener(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MainFragment2.selectedOption = owner.selection;
    }
}
