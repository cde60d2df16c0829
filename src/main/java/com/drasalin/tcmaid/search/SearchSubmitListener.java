/*
 * Search button handler: it passes the trimmed field text to the active BaseFragment's
 * startSearch, then removes the dialog fragment; a thrown exception is printed and the removal
 * still happens.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchSubmitListener implements DialogInterface.OnClickListener
{
    final SearchDialogFragment dialog;

    SearchSubmitListener(SearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            BaseFragment.activeInstance.startSearch(this.dialog.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }

}
