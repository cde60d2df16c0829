package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * <p>Yes/no confirmation dialog whose answer is passed on to
 * {@link TungDetailFragment}.</p>
 */
public class ConfirmDialogFragment7 extends DialogFragment {

    /**
     * <p>Creates a new confirm dialog fragment.</p>
     *
     *
     * @param title alert dialog title
     * @param message alert dialog message text
     * @return A new confirm dialog fragment.
     */
    public static ConfirmDialogFragment7 newInstance(String title, String message) {
        // Title and message travel in the arguments, so a recreated dialog rebuilds with the same
        // text.
        ConfirmDialogFragment7 fragment = new ConfirmDialogFragment7();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the yes/no dialog from the fragment arguments.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are read from the arguments on every build, so no instance state needs saving.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Yes deletes the record through ConfirmPositiveListener. No calls onPointsReset through
        // ConfirmNegativeListener.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmPositiveListener(this))
                .setNegativeButton(android.R.string.no, new ConfirmNegativeListener(this))
                .create();
    }
}
