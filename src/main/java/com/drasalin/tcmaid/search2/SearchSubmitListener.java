/*
 * Positive-button handler that passes the trimmed phrase from the dialog's input to the current
 * AuricularLinearFragment's search, then removes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchSubmitListener implements android.content.DialogInterface.OnClickListener
{
    final SearchDialogFragment11 dialog;
    SearchSubmitListener(SearchDialogFragment11 searchDialog) {
        dialog = searchDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // A failing search is only printed, so the removal below still happens.
        try {
            AuricularLinearFragment.currentFragment.search(dialog.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
