/*
 * Handles the Save button by passing the selected text to the static dialogTarget, then closing
 * the dialog and removing its fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

class ChoiceSaveClickListener implements android.view.View.OnClickListener {
    final ChoiceDialog choiceDialog;

    public ChoiceSaveClickListener(ChoiceDialog choice, Dialog dialog) {
        choiceDialog = choice;
        this.dialog = dialog;
    }

    private final Dialog dialog;

    @Override
    public void onClick(View v) {
        try {
            // A failure here, including a null dialogTarget, is only printed, so the closing steps
            // still run.
            HerbDetailFragment.dialogTarget.setCategory(choiceDialog.selectedText.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Needed because this listener replaced the button's default auto-dismissing handler.
        dialog.dismiss();
        FragmentTransaction transaction = choiceDialog.getFragmentManager().beginTransaction();
        transaction.remove(this.choiceDialog).commit();

    }
}
