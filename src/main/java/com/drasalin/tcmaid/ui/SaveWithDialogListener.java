/*
 * Save handler of the single-choice dialog: hands the selected item's text to
 * AuricularDetailFragment's owner fragment, then dismisses and removes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

class SaveWithDialogListener implements View.OnClickListener {
    @Override
    public void onClick(View v)
    {
        try {
            // Failures, such as an unset owner fragment, are printed and ignored so the dialog
            // still closes.
            AuricularDetailFragment.ownerFragment.setCategoryName(owner.selection.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }

    final SingleChoiceDialog owner;
    private final Dialog dialog;

    public SaveWithDialogListener(SingleChoiceDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
