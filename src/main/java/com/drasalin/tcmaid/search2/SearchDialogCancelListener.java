/*
 * Cancel button handler that calls placeholder() on the shared points fragment and then removes
 * this dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchDialogCancelListener
  implements DialogInterface.OnClickListener
{
  final SearchDialog2 dialog;
  
  SearchDialogCancelListener(SearchDialog2 dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    try
    {
      // Any exception is printed and ignored, so the dialog is still removed.
      LinearPointsFragment.instance.placeholder();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
  }
}
