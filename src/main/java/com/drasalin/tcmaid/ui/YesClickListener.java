package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Yes button of ConfirmDialog, which only AuricularDetailFragment.confirmDelete opens, setting
 * ownerFragment to itself first. It deletes that record, then removes the dialog even if
 * deleteRecord throws.
 */
class YesClickListener implements DialogInterface.OnClickListener
{
  final ConfirmDialog dialog;

  YesClickListener(ConfirmDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      AuricularDetailFragment.ownerFragment.deleteRecord();
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
