/*
 * Cancel handler for SearchDialog2: tells the static dialogTarget the dialog was dismissed, then
 * removes the dialog fragment in its own transaction.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchCancelListener2 implements android.content.DialogInterface.OnClickListener {
    final SearchDialog2 searchDialog;

    SearchCancelListener2(SearchDialog2 dialog) {
        searchDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Caught and printed, so a null dialogTarget or a failing callback does not stop the
            // fragment removal.
            HerbDetailFragment.dialogTarget.dialogDismissed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction transaction = this.searchDialog.getFragmentManager().beginTransaction();
        transaction.remove(this.searchDialog).commit();
    }

}
