/*
 * Handles a pick in the favorites choice dialog by passing the chosen item index to the active
 * list fragment's refreshResults, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class FavoritesChoiceListener
    implements DialogInterface.OnClickListener {

  final FavoritesChoiceDialog owner;

  FavoritesChoiceListener(FavoritesChoiceDialog parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Refresh errors, including a null active fragment, are only printed, so the dialog is still
    // removed below.
    try {
      AuricularListFragment2.activeListFragment.refreshResults(item);
    } catch (Exception e) {
      e.printStackTrace();
    }
    FragmentTransaction fragTrans =  owner.getFragmentManager().beginTransaction();
    fragTrans.remove(owner).commit();
  }
}
