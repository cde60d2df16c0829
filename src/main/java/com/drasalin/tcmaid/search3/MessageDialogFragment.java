/*
 * Yes/no dialog whose title and message come from the arguments set in newInstance. Yes goes to
 * MessageConfirmListener, which deletes the active category, and No goes to MessageCancelListener,
 * which clears the selection; each then removes this fragment.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment
{
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read on every creation, so the text survives recreation without saved
        // state.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new MessageConfirmListener(this))
                .setNegativeButton(android.R.string.no, new MessageCancelListener(this))
                .create();
    }
}
