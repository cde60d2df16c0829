package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards search button clicks to the host's onSearchClicked.
 */
class SearchButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  SearchButtonClickListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    host.onSearchClicked();
  }
}
