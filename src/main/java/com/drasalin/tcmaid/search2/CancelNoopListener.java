/*
 * Dialog button handler with an empty onClick, so a press does nothing beyond the dialog's own
 * dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelNoopListener
  implements DialogInterface.OnClickListener
{
  final LinearPulseDiagFragment fragment;
  
  CancelNoopListener(LinearPulseDiagFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
