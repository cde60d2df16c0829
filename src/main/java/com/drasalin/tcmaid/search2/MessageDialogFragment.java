/*
 * Yes/no alert dialog fragment built from a title and a message. Yes is handled by
 * MessageConfirmListener and No by MessageCancelListener.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    /**
     * Title and message go into the arguments bundle rather than fields, so onCreateDialog can
     * read them again when the fragment is recreated.
     */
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

        // Missing keys yield null from the bundle, and AlertDialog then shows no title or message.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new MessageConfirmListener(this)
                )
                .setNegativeButton(android.R.string.no, new MessageCancelListener(this));
        return builder.create();
    }
}
