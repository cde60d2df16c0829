/*
 * Submits a SearchDialog from the keyboard. When Enter or the search key is released, the trimmed
 * input goes to the shared category fragment instance's search, any exception is printed, and the
 * dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SubmitKeyListener implements DialogInterface.OnKeyListener {
    SearchDialog fragment;
    
    SubmitKeyListener(SearchDialog fragment) {
        super();
    
        this.fragment = fragment;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_ENTER:
                // Non-up actions are consumed without acting, so each press searches once, on
                // release, and not on the key-down as well.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                try {
                    HerbCategoryLinearFragment.instance.search(fragment.input.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
                return true;
            // Other keys return false so the dialog handles them as usual.
            default:
                return false;
            }
        }
}
