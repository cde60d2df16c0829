package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards the up arrow's clicks to the host's goToPrevious.
 */
class PrevButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  PrevButtonClickListener( ItemListFragment host )
  {
    this.host = host;
  }

  @Override
  public void onClick( View v ) {
    host.goToPrevious();
  }
}
