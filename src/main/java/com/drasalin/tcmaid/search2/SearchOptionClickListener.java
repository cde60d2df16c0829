/*
 * Single-choice listener for SearchOptionsDialogFragment. It applies the picked option to the
 * current LinearPointsFragment and then removes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchOptionClickListener implements DialogInterface.OnClickListener {
    final SearchOptionsDialogFragment fragment;
    SearchOptionClickListener(SearchOptionsDialogFragment searchOptionsDialogFragment) {
        fragment = searchOptionsDialogFragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int whichButton ) {
        try {
            // whichButton is the index of the chosen list item, 0 to 6, in the order built by
            // onCreateDialog. Exceptions, including a null instance, are printed and swallowed.
            LinearPointsFragment.instance.refreshResults(whichButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
