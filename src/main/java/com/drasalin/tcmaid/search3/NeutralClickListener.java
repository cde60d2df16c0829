/*
 * Dialog click listener bound to a results fragment. Its onClick body is empty, so a click runs
 * nothing of its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {

    final private ResultsFragment owner;

    NeutralClickListener( ResultsFragment owner )
    {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
