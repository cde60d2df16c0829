package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>OK button of {@link SearchListFragment}'s "enter a search phrase" message; the dialog closes
 * itself, so nothing else is done.</p>
 */
class SearchCategoryOkListener implements DialogInterface.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    SearchCategoryOkListener(SearchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
