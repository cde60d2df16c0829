/*
 * Shows a Yes/No dialog built from the title and message arguments. It reports the answer to
 * SearchListFragment.activeFragment: MessageDialogConfirmListener calls deleteRecord and
 * MessageDialogCancelListener calls onDialogDismissed. Each listener then removes this fragment in
 * its own transaction.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment2 extends DialogFragment {
      
    /**
     * onCreateDialog reads "title" and "message" back out of this Bundle, so this factory is the
     * only way these keys get filled.
     */
    public static MessageDialogFragment2 newInstance(String title, String message) {
    	MessageDialogFragment2 frag = new MessageDialogFragment2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String title    	= getArguments().getString("title");
        String message    	= getArguments().getString("message");
        
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, // Text for this button
                    new MessageDialogConfirmListener(this))
                .setNegativeButton(android.R.string.no, // Text for this button
                        new MessageDialogCancelListener(this))
                .create();
    }
}
