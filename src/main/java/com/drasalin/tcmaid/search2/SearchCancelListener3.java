/*
 * Cancel-button handler for the search dialog: it tells the current AuricularLinearFragment that
 * the search was closed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchCancelListener3 implements android.content.DialogInterface.OnClickListener
{
    final SearchDialogFragment11 dialog;
    SearchCancelListener3(SearchDialogFragment11 searchDialog) {
        dialog = searchDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // Errors from the callback are only printed, so the dialog removal below still runs.
        try {
            AuricularLinearFragment.currentFragment.onSearchClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
