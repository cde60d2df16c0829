/*
 * Key handler that lets Search or Enter submit the dialog's trimmed text to the shared points
 * fragment, then removes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener
  implements DialogInterface.OnKeyListener
{
  final SearchDialog2 dialog;
  
  SearchDialogKeyListener(SearchDialog2 dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
  {
    // only the search and enter keys start a search
    if ((keyCode != KeyEvent.KEYCODE_SEARCH) && (keyCode != KeyEvent.KEYCODE_ENTER)) {
      return false;
    }
    // The key-down is consumed but ignored, so the search runs once, on release.
    if (event.getAction() != KeyEvent.ACTION_UP)
    {
      return true;
    }
    try
    {
      LinearPointsFragment.instance.startSearch(this.dialog.searchInput.getText().toString().trim());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs even if startSearch threw, since that exception is only printed.
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    return true;
  }
}
