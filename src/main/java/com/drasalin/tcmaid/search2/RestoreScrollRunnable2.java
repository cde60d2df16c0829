/*
 * Runnable that scrolls the fragment's list to a saved row and offset from the top, using the
 * values it reads when it runs.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreScrollRunnable2
  implements Runnable
{
  final LinearPulseDiagFragment fragment;
  
  RestoreScrollRunnable2(LinearPulseDiagFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    try
    {
      // listPosition is the row and itemPosition its pixel offset. If the list's data has gone
      // stale or invalid, the restore is skipped.
      this.fragment.listView.setSelectionFromTop(this.fragment.listPosition, this.fragment.itemPosition);
    }
    catch (StaleDataException | IllegalStateException e) {}
  }
}
