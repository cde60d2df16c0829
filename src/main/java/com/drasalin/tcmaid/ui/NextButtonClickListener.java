package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards the rewind button's clicks to the host's goToStart.
 */
class NextButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  NextButtonClickListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    host.goToStart( );
  }
}
