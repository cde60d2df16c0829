/*
 * OK handler for the search error alert; onClick is empty, so a press only closes the alert.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchErrorOkListener2
  implements DialogInterface.OnClickListener
{
  final SearchTask6 task;
  
  SearchErrorOkListener2(SearchTask6 task)
  {
    this.task = task;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
