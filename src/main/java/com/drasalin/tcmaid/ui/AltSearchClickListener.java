/*
 * Whatever the search call does, including throwing, the dialog fragment is removed through its
 * fragment manager afterwards.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Search button of SearchDialog. It passes the trimmed input to ItemListFragment.dialogOwner.
 */
class AltSearchClickListener implements DialogInterface.OnClickListener
{
  final SearchDialog dialog;

  AltSearchClickListener(SearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      // An input that is empty after trimming is still passed on, because no length check is made
      // here.
      ItemListFragment.dialogOwner.search( this.dialog.searchInput.getInputText( ).toString( ).trim( ) );
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
