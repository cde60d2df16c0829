/*
 * No button of ConfirmDialog: instead of deleting, it calls onPageLoaded on
 * AuricularDetailFragment.ownerFragment and prints any exception. It then always removes the
 * dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener
{
  final ConfirmDialog dialog;

  NoClickListener(ConfirmDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      AuricularDetailFragment.ownerFragment.onPageLoaded();
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
