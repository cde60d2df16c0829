/*
 * Runs a search with the current text of the search field, empty text included, then hides the
 * soft keyboard.
 */
package com.drasalin.tcmaid;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    SearchClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.search(fragment.searchEditText.getInputText().toString());
        FragmentBaseClass.hideKeyboard(fragment.getActivity());
    }
}
