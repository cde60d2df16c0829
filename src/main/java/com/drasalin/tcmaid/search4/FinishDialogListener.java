/*
 * Finishes the hosting activity when its dialog button is pressed. It first sets result code 2,
 * the same value SymptomSearchFragment.onActivityResult checks for before finishing its own
 * activity.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*************************************************************************************************************************************/
class FinishDialogListener implements DialogInterface.OnClickListener
{
    final PreviousSearchFragment owner;

    FinishDialogListener(PreviousSearchFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        owner.getActivity().setResult(0x00000002 );
        owner.getActivity().finish();
    }
}
