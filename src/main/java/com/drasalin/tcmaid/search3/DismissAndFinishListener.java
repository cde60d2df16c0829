/*
 * Sets the result code RESULT_FIRST_USER + 1 and then finishes the activity that hosts the owner
 * fragment. The result is set first so it is in place when the activity closes.
 */
package com.drasalin.tcmaid.search3;

import android.app.Activity;
import android.content.DialogInterface;

class DismissAndFinishListener
        implements DialogInterface.OnClickListener
{
    final FormulaCategoryListFragment owner;

    DismissAndFinishListener(FormulaCategoryListFragment formulaCategoryListFragment)
    {
        this.owner = formulaCategoryListFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.owner.getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
        this.owner.getActivity().finish();
    }
}
