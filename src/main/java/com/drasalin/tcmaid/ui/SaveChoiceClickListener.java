/*
 * Save-button handler for SingleChoiceDialogFragment. It passes the chosen option text held in
 * items to PulseDiagDetailFragment.activeInstance.setCategoryName, then closes the picker.
 */
package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

class SaveChoiceClickListener implements View.OnClickListener {
    final SingleChoiceDialogFragment fragment;
    private final Dialog dialog;

    public SaveChoiceClickListener(SingleChoiceDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        try {
            PulseDiagDetailFragment.activeInstance.setCategoryName(fragment.items.toString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // This listener is set on the button directly, which replaces AlertDialog's auto-dismiss,
        // so the dialog must be dismissed here before the fragment is removed.
        dialog.dismiss();
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
