/*
 * Builds a yes/no alert from a title and message stored as fragment arguments. Yes and No go to
 * listeners that act on ItemListFragment.dialogOwner and then remove this fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment
{
    public static MessageDialogFragment newInstance(String title, String message)
    {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("message", message);
        // Fragment arguments survive recreation, so onCreateDialog can read them back without any
        // saved-state handling.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // android.R.string.yes and no supply the platform's localized button labels.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new MessageDialogPositiveListener(this))
                .setNegativeButton(android.R.string.no, new MessageDialogNegativeListener(this))
                .create();
    }
}
