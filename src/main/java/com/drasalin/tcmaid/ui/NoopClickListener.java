/*
 * Dialog button listener whose onClick does nothing, so a press only lets the dialog close the way
 * AlertDialog buttons do by default.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
  final ItemListFragment host;

  NoopClickListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
