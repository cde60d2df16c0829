/*
 * Runs a search with the current input when ENTER is pressed in the search field, then hides the
 * keyboard.
 */
package com.drasalin.tcmaid;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles ENTER key press on the search text field
 */
class SearchKeyListener implements View.OnKeyListener {
    final MainFragment2 fragment;
    SearchKeyListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN triggers, so one ENTER press, a down then an up event, searches once.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            fragment.search(fragment.searchEditText.getInputText().toString());
            FragmentBaseClass.hideKeyboard(fragment.getActivity());
        }
        // Returning false lets the key event go on to other handlers.
        return false;
    }
}
