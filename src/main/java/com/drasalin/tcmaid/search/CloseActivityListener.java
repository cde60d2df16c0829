/*
 * Handles OK on the setup-failure dialog from BrowseFragment.onCreateView: it sets result code 2
 * on the owner's activity and finishes it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class CloseActivityListener implements DialogInterface.OnClickListener
{
    final BrowseFragment owner;

    CloseActivityListener( BrowseFragment _owner ) { owner = _owner; } ;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // displayed the error message - close the activity
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
