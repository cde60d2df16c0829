/*
 * OK button of the alert SearchTask shows when the results cannot be displayed; onClick is empty,
 * so a press only closes the alert.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchErrorOkListener implements DialogInterface.OnClickListener
{
    final SearchTask task;

    SearchErrorOkListener(SearchTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
  {
  }
}
