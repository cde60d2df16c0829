package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * Single clicks are ignored. Double clicks open the related list only while editMode is
 * false.
 */
class ThirdPanelListener extends DoubleClickListener {
  final ItemListFragment host;

  ThirdPanelListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onSingleClick(View v) {
  }

  @Override
  public void onDoubleClick(View v) {
    if (!host.editMode)
      host.openFormulasList( );
  }
}
