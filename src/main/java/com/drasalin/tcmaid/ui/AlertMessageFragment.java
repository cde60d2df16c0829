/*
 * Builds a yes/no alert whose title and message travel in the arguments bundle, so instances must
 * come from newInstance. FragmentManager restores the arguments when the dialog is recreated, so
 * the text survives rotation. The keys "title" and "message" written in newInstance must match the
 * ones read back in onCreateDialog. Both buttons get this fragment, so their listeners can remove
 * it once their callback has run.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AlertMessageFragment extends DialogFragment {

    public static AlertMessageFragment newInstance(String title, String message) {

        AlertMessageFragment fragment = new AlertMessageFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null when the fragment was made with the bare constructor, which would
        // make this line throw.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Yes goes to AlertPositiveListener, which calls deleteHerb. No goes to
        // AlertNegativeListener, which calls dialogClosed.
        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new AlertPositiveListener(this))
                .setNegativeButton(android.R.string.no,
                        new AlertNegativeListener(this))
                .create();

        return alertDialog;
    }
}
