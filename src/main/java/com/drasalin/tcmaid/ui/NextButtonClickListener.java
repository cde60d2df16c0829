package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards next button clicks to the host's onNextClicked.
 */
class NextButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  NextButtonClickListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    host.onNextClicked( );
  }
}
