/*
 * Lets Search or Enter in the search dialog submit the trimmed phrase to the current results
 * fragment and remove the dialog, as the Search button does.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener5 implements DialogInterface.OnKeyListener {
    final private SearchDialogFragment5 owner;

    SearchKeyListener5( SearchDialogFragment5 owner ){
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) ||
            (keyCode == KeyEvent.KEYCODE_ENTER )) {

            // submit the search
            String query = owner.searchInput.getText().toString().trim();
            // Key down is consumed without acting, so one press starts exactly one search, on key
            // up.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                ResultsFragment.currentInstance.startSearch(query);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // dismiss the dialog
            owner.getFragmentManager().beginTransaction().
                    remove(owner).commit();

            // Other keys return false so the dialog handles them normally.
            return true;
        }
        else
            return false;
    }
}
