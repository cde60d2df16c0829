/*
 * Dialog button that finishes the host's activity; getActivity is used directly, so the host must
 * still be attached.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
  final ItemListFragment host;

  ExitClickListener( ItemListFragment host )
  {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    host.getActivity().finish();
  }
}
