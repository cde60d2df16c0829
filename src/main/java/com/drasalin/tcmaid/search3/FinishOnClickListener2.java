/*
 * Handles OK on the error dialog from onCreateView by setting result 2 on the fragment's activity
 * and finishing it.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class FinishOnClickListener2 implements DialogInterface.OnClickListener
{
    final AlphabetListFragment fragment;

    FinishOnClickListener2(AlphabetListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
