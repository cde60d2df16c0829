/*
 * Key handler for BaseSearchDialog that makes Search and Enter act like its Search button: on
 * key-up it sends the trimmed input to AuricularDetailFragment.ownerFragment.search and removes
 * the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener
{
  final BaseSearchDialog dialog;

  SearchKeyListener(BaseSearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
    {
      // Key-down events of these keys are consumed without action, so a press triggers one search,
      // on release.
      if (event.getAction() != KeyEvent.ACTION_UP)
      {
        return true;
      }
      try
      {
        AuricularDetailFragment.ownerFragment.search(dialog.searchInput.getInputText().toString().trim());
      }
      catch ( Exception e )
      {
        e.printStackTrace( );
      }
      dialog.getFragmentManager( ).beginTransaction( ).remove( dialog ).commit( );
      return true;
    }
    // Any other key returns false and is left to the dialog.
    return false;
  }
}
