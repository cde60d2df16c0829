/*
 * Click listener that stores the fragment's selectedItem in the static
 * MainFragment2.savedSelection, whichever button or item triggered it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class SetSortListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    SetSortListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainFragment2.savedSelection = fragment.selectedItem;
    }
}
