/*
 * Yes/No confirmation dialog built from a title and message kept in its arguments. Yes goes to
 * ConfirmYesListener4 and No goes to ConfirmNoListener4; both act through the static
 * NutritionDetailFragment.dialogOwner.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment5 extends DialogFragment {

    /**
     * Storing the values in the arguments lets the framework recreate the fragment with the same
     * text.
     */
    public static ConfirmDialogFragment5 newInstance(String title, String message) {

        ConfirmDialogFragment5 frag = new ConfirmDialogFragment5();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // These are read from the arguments on every creation, so no saved-state handling is
        // needed.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Cancelable is left at its default, so backing out closes the dialog without calling
        // either listener.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new ConfirmYesListener4(this))
                .setNegativeButton(android.R.string.no,
                        new ConfirmNoListener4(this)
                )
                .create();
    }

}
