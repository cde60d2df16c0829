/*
 * Dialog button that sets result code 2 on the host's activity and finishes it, so the caller
 * receives that code.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultCancelListener implements DialogInterface.OnClickListener {
  final ItemListFragment host;

  ResultCancelListener(ItemListFragment host)
  {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    host.getActivity().setResult( 2 );
    host.getActivity().finish();
  }
}
