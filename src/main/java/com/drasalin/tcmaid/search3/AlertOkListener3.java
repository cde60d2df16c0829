package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * The alert's OK button needs no action beyond the dialog's own dismissal.
 */
class AlertOkListener3
    implements DialogInterface.OnClickListener {

  final SearchTask12 owner;

  AlertOkListener3(SearchTask12 parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Nothing to do when OK is tapped
  }
}
