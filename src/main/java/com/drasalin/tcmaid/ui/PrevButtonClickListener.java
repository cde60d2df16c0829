package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards previous button clicks to the host's onPrevClicked.
 */
class PrevButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  PrevButtonClickListener( ItemListFragment host )
  {
    this.host = host;
  }

  @Override
  public void onClick( View v ) {
    host.onPrevClicked();
  }
}
