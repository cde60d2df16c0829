/*
 * Yes/no confirmation whose title and message are put in the arguments bundle by newInstance and
 * read back in onCreateDialog, so they survive recreation. Yes goes to ResetAndDismissListener and
 * No goes to ConfirmCancelListener. Each listener gets this fragment; ConfirmCancelListener uses
 * it to remove the dialog after calling pendingFragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    public static ConfirmDialogFragment newInstance(String title, String message) {

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was not created through newInstance, because getArguments() is
        // then null.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new ResetAndDismissListener(this))
                .setNegativeButton(android.R.string.no,
                        new ConfirmCancelListener(this))
                .create();

        return alertDialog;
    }
}
