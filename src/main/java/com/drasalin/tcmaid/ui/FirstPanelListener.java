package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * Single clicks are ignored. Double clicks open the pulse list only while not in edit mode.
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
    if (!host.editMode)
      host.openPulseDiagList( );
  }
}
