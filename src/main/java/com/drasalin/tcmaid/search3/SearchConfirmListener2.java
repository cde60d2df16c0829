/*
 * Search button of the search dialog: runs the search on the static list fragment with the field's
 * text trimmed, then removes the dialog. For example, the text "  ginseng " searches for
 * "ginseng".
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchConfirmListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment2 owner;

    SearchConfirmListener2(SearchDialogFragment2 o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {HerbCategoryListFragment.instance.runSearch(owner.searchField.getText().toString().trim());}
        catch(Exception exc){ exc.printStackTrace(); }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
