/*
 * Cancel button for the search dialog: tells the active list fragment the search was cleared, then
 * removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchCancelListener5
    implements DialogInterface.OnClickListener {

  final SearchDialogFragment8 owner;

  SearchCancelListener5(SearchDialogFragment8 parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Errors here, including a null active fragment, are only printed so the dialog is always
    // removed.
    try {
      AuricularListFragment2.activeListFragment.onSearchCleared();
    } catch (Exception e) {
      e.printStackTrace();
    }
    FragmentTransaction fragTrans =  owner.getFragmentManager().beginTransaction();
    fragTrans.remove(owner).commit();
  }
}
