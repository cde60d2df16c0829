/*
 * Empty click handler tied to a formula category fragment; pressing its dialog button does nothing
 * except close the dialog.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener6
        implements DialogInterface.OnClickListener
{
    final FormulaCategoryListFragment owner;

    NoOpClickListener6(FormulaCategoryListFragment formulaCategoryListFragment)
    {
        this.owner = formulaCategoryListFragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
