package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * Single clicks are ignored. Double clicks open the points list only while not in edit mode.
 */
class SecondPanelListener extends DoubleClickListener {
  final ItemListFragment host;

  SecondPanelListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onSingleClick(View v) {
  }

  @Override
  public void onDoubleClick(View v) {
    if (!host.editMode)
      host.openPointsList( );
  }
}
