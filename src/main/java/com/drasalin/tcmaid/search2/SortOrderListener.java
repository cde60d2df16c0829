/*
 * Item-click handler that rebuilds the active pulse-diagnosis fragment's query for the tapped
 * index, then removes the sort dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SortOrderListener
  implements DialogInterface.OnClickListener
{
  final SortOrderDialog dialog;
  
  SortOrderListener(SortOrderDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    try
    {
      // Any failure, including a null activeFragment, is printed and ignored so that the dialog
      // still closes.
      LinearPulseDiagFragment.activeFragment.rebuildQuery(which);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
  }
}
