/*
 * After the search call, the dialog fragment is removed from its fragment manager, even if the
 * call threw and its stack trace was printed.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Search button of BaseSearchDialog. It passes the trimmed input to
 * AuricularDetailFragment.ownerFragment.
 */
class SearchClickListener implements DialogInterface.OnClickListener
{
  final BaseSearchDialog dialog;

  SearchClickListener(BaseSearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    try
    {
      // A trimmed string that is empty is still passed, because this listener does no validation.
      AuricularDetailFragment.ownerFragment.search( this.dialog.searchInput.getInputText( ).toString( ).trim( ) );
    }
    catch ( Exception e )
    {
      e.printStackTrace( );
    }
    this.dialog.getFragmentManager( ).beginTransaction( ).remove( this.dialog ).commit( );
  }
}
