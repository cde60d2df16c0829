/*
 * Cancel button of SearchDialog: it calls onSearchReset on ItemListFragment.dialogOwner and prints
 * any exception. It then removes the dialog fragment, so removal happens even when the reset
 * fails.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class AltCancelClickListener implements DialogInterface.OnClickListener
{
  final SearchDialog dialog;

  AltCancelClickListener(SearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      ItemListFragment.dialogOwner.onSearchReset();
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
