/*
 * Search button handler that passes the trimmed text to the shared points fragment's startSearch
 * and removes the dialog, the same steps as pressing Enter.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchDialogSearchListener
  implements DialogInterface.OnClickListener
{
  final SearchDialog2 dialog;
  
  SearchDialogSearchListener(SearchDialog2 dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    try
    {
      // Input that is only whitespace arrives as an empty string.
      LinearPointsFragment.instance.startSearch(this.dialog.searchInput.getText().toString().trim());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
  }
}
