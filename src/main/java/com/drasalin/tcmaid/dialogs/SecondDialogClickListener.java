/*
 * Dialog button click listener bound to a PulseDiagAddFragment; its onClick has an empty body, so
 * the click runs no code here.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class SecondDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which) {}

  final PulseDiagAddFragment owner;

  SecondDialogClickListener(PulseDiagAddFragment fragment)
  {
    owner = fragment;
  }
}
