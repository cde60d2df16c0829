/*
 * OK handler for the search-results alert. Its body is empty, so pressing OK only closes the
 * alert.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchTaskErrorListener
        implements DialogInterface.OnClickListener
{
    final SearchTask owner;

    SearchTaskErrorListener(SearchTask searchTask)
    {
        this.owner = searchTask;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
