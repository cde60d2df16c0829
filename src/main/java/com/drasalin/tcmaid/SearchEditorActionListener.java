/*
 * Runs a search with the text field's current input when the keyboard's search action fires, then
 * hides the keyboard.
 */
package com.drasalin.tcmaid;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles IME_ACTION_SEARCH on the search text field
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainFragment2 fragment;
    SearchEditorActionListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.search(fragment.searchEditText.getInputText().toString());
            FragmentBaseClass.hideKeyboard(fragment.getActivity());
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }
}
