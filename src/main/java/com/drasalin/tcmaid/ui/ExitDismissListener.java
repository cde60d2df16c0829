/*
 * Same action as ExitClickListener: the button press ends the host's activity, which must be
 * attached at that time.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ExitDismissListener implements DialogInterface.OnClickListener {
  final ItemListFragment host;

  ExitDismissListener( ItemListFragment host )
  {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    host.getActivity().finish();
  }
}
