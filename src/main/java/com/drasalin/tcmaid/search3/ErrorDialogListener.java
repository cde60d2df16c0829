package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * OK on the list's load-error dialog: the list cannot be shown, so the host activity finishes.
 */
class ErrorDialogListener
    implements DialogInterface.OnClickListener {

  final AuricularListFragment2 owner;

  ErrorDialogListener(AuricularListFragment2 parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    owner.getActivity().finish();
  }
}
