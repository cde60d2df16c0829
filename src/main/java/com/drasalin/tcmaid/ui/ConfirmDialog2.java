/*
 * Builds a yes/no AlertDialog from a title and message held in the fragment arguments. Each button
 * goes to a listener class that calls the static dialogOwner and then removes this fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Yes/no confirmation. Yes deletes the current record and No discards changes, both through
 * EditorFragment.dialogOwner.
 */
public class ConfirmDialog2 extends DialogFragment {

    public static ConfirmDialog2 newInstance(String title, String message) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle args) {
        // Read from getArguments() on every creation, so a recreated dialog shows the same text.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // The dialog is left cancelable, so back or an outside touch closes it without either
        // listener running.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmYesListener(this))
                .setNegativeButton(android.R.string.no, new ConfirmNoListener(this))
                .create();
    }
}
