/*
 * On the dialog's button, reads the filter field. Only non-empty text sets filterTung, stores it
 * as searchText and runs the search; empty text does nothing.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class SearchDialogOkListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    SearchDialogOkListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = fragment.filterField.getInputText().toString();
        if (text != null && text.length() > 0) {
            MainFragment2.filterTung = true;
            MainFragment2.searchText = text;
            fragment.search(text);
        }
    }
}
