/*
 * Builds a yes/no confirmation dialog whose title and message are carried in the fragment's
 * argument bundle. Yes goes to ConfirmYesListener and no to ConfirmNoListener; each acts on
 * HerbListFragment.pendingFragment and then removes this dialog.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {

    public static ConfirmDialog newInstance(String title, String message) {
        ConfirmDialog frag = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments are set only by newInstance, so the dialog must be created through it.
        String title = this.getArguments().getString("title");
        String message = this.getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmYesListener(this))
                .setNegativeButton(android.R.string.no, new ConfirmNoListener(this))
                .create();
    }
}
