/*
 * Search button for the search dialog: runs a search on the active list fragment with the field's
 * text, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchConfirmListener4
    implements DialogInterface.OnClickListener {

  final SearchDialogFragment8 owner;

  SearchConfirmListener4(SearchDialogFragment8 parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    try {
      // The text is trimmed first, so "  pulse " searches for "pulse"; errors are only printed so
      // removal still happens.
      AuricularListFragment2.activeListFragment.performSearch(owner.searchField.getText().toString().trim());
    } catch (Exception e) {
      e.printStackTrace();
    }
    FragmentTransaction fragTrans =  owner.getFragmentManager().beginTransaction();
    fragTrans.remove(owner).commit();
  }
}
