/*
 * Builds a yes/no confirmation dialog from a title and message stored in the fragment's arguments
 * Bundle. Yes goes to ConfirmYesClickListener and no goes to ConfirmNoClickListener, and each of
 * those removes this fragment afterwards.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment3 extends DialogFragment {

    /**
     * The Bundle set here is what onCreateDialog reads back on every creation.
     */
    public static ConfirmDialogFragment3 newInstance(String title, String message) {
        ConfirmDialogFragment3 frag = new ConfirmDialogFragment3();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is dereferenced directly, so an instance built without newInstance has no
        // arguments and fails here.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmYesClickListener(this))
                .setNegativeButton(android.R.string.no, new ConfirmNoClickListener(this))
                .create();
    }
}
