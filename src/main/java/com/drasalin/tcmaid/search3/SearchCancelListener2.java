/*
 * Cancel button of the search dialog: tells the list fragment the search is done, then removes the
 * dialog fragment; a failure is only printed.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchCancelListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment2 owner;

    SearchCancelListener2(SearchDialogFragment2 o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {HerbCategoryListFragment.instance.onSearchDone();}
        catch (Exception exc) { exc.printStackTrace();}
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
