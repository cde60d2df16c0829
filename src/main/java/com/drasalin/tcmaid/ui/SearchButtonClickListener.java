package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards the home (favorite) button's clicks to the host's toggleFavorite.
 */
class SearchButtonClickListener implements View.OnClickListener {
  final ItemListFragment host;

  SearchButtonClickListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    host.toggleFavorite();
  }
}
