/*
 * Handles the search dialog's cancel button: calls placeholder on the current results fragment,
 * then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CancelSearchListener2 implements DialogInterface.OnClickListener {
    final private SearchDialogFragment5 owner;

    CancelSearchListener2(SearchDialogFragment5 owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which ) {
        try {
            ResultsFragment.currentInstance.placeholder();
        }
        catch( Exception e ){
            // Any exception from that call is only printed, so the dialog removal below still
            // runs.
            e.printStackTrace();
        }
        // dismiss the dialog
        owner.getFragmentManager().beginTransaction().
        remove(owner).commit();

    }
}
