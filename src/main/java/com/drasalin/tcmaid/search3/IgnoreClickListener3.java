/*
 * Dialog click listener bound to a results fragment. Its onClick is empty, so a click runs nothing
 * of its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class IgnoreClickListener3 implements DialogInterface.OnClickListener {
    final private ResultsFragment owner;

    IgnoreClickListener3( ResultsFragment owner )
    {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
