/*
 * Lets the Search or Enter key submit the search dialog: the trimmed field text goes to the active
 * list fragment's performSearch and the dialog fragment is then removed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

class SearchKeyListener8
    implements DialogInterface.OnKeyListener {

  final SearchDialogFragment8 owner;

  SearchKeyListener8(SearchDialogFragment8 parent) {
    owner = parent;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {

    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
      // Down and repeat events of these keys are consumed without action, so the search runs once,
      // on key release.
      if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
        return true;
      }
      try {
        AuricularListFragment2.activeListFragment.performSearch(owner.searchField.getText().toString().trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
      FragmentTransaction fragTrans =  owner.getFragmentManager().beginTransaction();
      fragTrans.remove(owner).commit();
      return true;
    } else {
      // Other keys return false so the dialog handles them normally.
      return false;
    }
  }
}
