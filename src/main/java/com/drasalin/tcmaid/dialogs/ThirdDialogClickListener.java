/*
 * Dialog button click listener for a PulseDiagAddFragment whose onClick body is empty, so no code
 * runs on a click.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class ThirdDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which) {}

  final PulseDiagAddFragment owner;

  ThirdDialogClickListener(PulseDiagAddFragment fragment)
  {
    owner = fragment;
  }
}
