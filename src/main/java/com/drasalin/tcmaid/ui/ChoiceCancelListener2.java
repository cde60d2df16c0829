package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

/**
 * Cancel calls dialogCancelled on the target fragment, then removes the dialog. A failure in the
 * callback is only printed.
 */
class ChoiceCancelListener2 implements android.content.DialogInterface.OnClickListener {
    final ChoiceDialog choiceDialog;

    ChoiceCancelListener2(ChoiceDialog dialog) {
        choiceDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            HerbDetailFragment.dialogTarget.dialogCancelled();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction transaction = this.choiceDialog.getFragmentManager().beginTransaction();
        transaction.remove(this.choiceDialog).commit();
    }
}
