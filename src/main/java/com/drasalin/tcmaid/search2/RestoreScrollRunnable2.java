package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreScrollRunnable2
  implements Runnable
{
  final SearchHost fragment;
  
  RestoreScrollRunnable2(SearchHost fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    try
    {
      // Errors from a stale or closed cursor are ignored, leaving the list at its current scroll.
      this.fragment.resultsList.setSelectionFromTop(this.fragment.scrollPosition, this.fragment.scrollOffset);
    }
    catch (StaleDataException | IllegalStateException e) {}
  }
}
