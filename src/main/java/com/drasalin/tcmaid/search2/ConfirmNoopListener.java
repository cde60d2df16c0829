/*
 * Dialog button listener that does nothing on any click, and keeps the fragment it was constructed
 * with.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ConfirmNoopListener
  implements DialogInterface.OnClickListener
{
  final LinearPulseDiagFragment fragment;
  
  ConfirmNoopListener(LinearPulseDiagFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Ignores both the dialog and which button was pressed.
   */
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
