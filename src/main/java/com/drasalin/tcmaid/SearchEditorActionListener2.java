/*
 * Handles the keyboard action in the filter field. Only IME_ACTION_SEARCH is acted on: non-empty
 * text sets filterTung, is stored as searchText and is searched. The dialog is dismissed even when
 * the text is empty.
 */
package com.drasalin.tcmaid;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final MainFragment2 fragment;

    SearchEditorActionListener2(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = fragment.filterField.getInputText().toString();
            if (text != null && text.length() > 0) {
                MainFragment2.filterTung = true;
                MainFragment2.searchText = text;
                fragment.search(text);
            }
            fragment.alertDialog.dismiss();
        }
        // Returning false leaves the event marked as not consumed, for every action.
        return false;
    }
}
