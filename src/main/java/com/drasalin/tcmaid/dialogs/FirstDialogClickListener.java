/*
 * Dialog button click listener bound to a PulseDiagAddFragment; its onClick body is empty, so a
 * click runs no code here.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class FirstDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which) {}

  final PulseDiagAddFragment owner;

  FirstDialogClickListener(PulseDiagAddFragment fragment)
  {
    owner = fragment;
  }
}
