/*
 * Dialog button listener that copies the fragment's current selectedItem into
 * MainFragment2.savedSelection on any click, ignoring which button.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class SetFilterListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    SetFilterListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainFragment2.savedSelection = fragment.selectedItem;
    }
}
