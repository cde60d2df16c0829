/*
 * Click handler with an empty body, so its button only closes the dialog; it keeps its diagnosis
 * list fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener
        implements DialogInterface.OnClickListener
{
    final DiagnosisListFragment owner;

    NoOpClickListener(DiagnosisListFragment diagnosisListFragment)
    {
        this.owner = diagnosisListFragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
