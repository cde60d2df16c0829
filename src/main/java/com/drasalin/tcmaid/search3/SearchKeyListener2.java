/*
 * Lets Enter or the search key run the search without pressing the button. Key-down events of
 * those keys are consumed and ignored, so the search runs once, on key-up. Other keys return false
 * and keep their normal handling.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener2 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment2 owner;

    SearchKeyListener2(SearchDialogFragment2 o_) { owner = o_; }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {HerbCategoryListFragment.instance.runSearch(owner.searchField.getText().toString().trim());}
            catch(Exception exc){ exc.printStackTrace(); }
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
            return true;
        }
        return false;
    }
}
