/*
 * On click, hands result code 2 to the activity hosting the auricular list fragment and finishes
 * that activity.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class FinishHostListener implements DialogInterface.OnClickListener {
    final private AuricularListFragment owner;

    FinishHostListener( AuricularListFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
            // The result is set before finish so the caller receives this code.
            owner.getActivity().setResult( 2 );
            owner.getActivity().finish();
    }
}
