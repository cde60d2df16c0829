/*
 * Cancel button of BaseSearchDialog: it calls cancelSearch on
 * AuricularDetailFragment.ownerFragment and prints any exception. It then removes the dialog
 * fragment whether or not that call failed.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
  final BaseSearchDialog dialog;

  CancelClickListener(BaseSearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      AuricularDetailFragment.ownerFragment.cancelSearch();
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
