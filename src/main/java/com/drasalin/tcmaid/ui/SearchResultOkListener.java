/*
 * OK-button handler for the search-results error alert; its click does nothing, so the alert
 * simply closes.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchResultOkListener implements DialogInterface.OnClickListener
{
    final SearchTask2 owner;

    SearchResultOkListener(SearchTask2 owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
