package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * Single clicks are ignored. Double clicks reach onFirstPanelDoubleClick only while panelLocked is
 * false.
 */
class FirstPanelListener extends DoubleClickListener {
  final ItemListFragment host;

  FirstPanelListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onSingleClick(View v) {
  }

  @Override
  public void onDoubleClick(View v) {
    if (!host.panelLocked)
      host.onFirstPanelDoubleClick( );
  }
}
