/*
 * On click, sets the owner activity's result code to 2 and finishes that activity, which closes
 * the screen holding the fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class BrowseFragmentCancelListener implements DialogInterface.OnClickListener {
    BrowseFragmentCancelListener(final TongueDiagListFragment owner) {
        this.owner = owner;
    }

    final TongueDiagListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
