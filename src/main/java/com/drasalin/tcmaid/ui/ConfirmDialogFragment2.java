/*
 * Builds a yes/no AlertDialog. newInstance stores the title and message as fragment arguments, and
 * onCreateDialog reads them back. Yes runs ConfirmYesListener2 (deleteRecord on
 * PulseDiagDetailFragment.activeInstance) and No runs ConfirmNoListener2. Keeping the text in
 * arguments lets a re-created dialog show it again.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

    public class ConfirmDialogFragment2 extends DialogFragment {

        public static ConfirmDialogFragment2 newInstance(String title, String message) {
            final ConfirmDialogFragment2 f = new ConfirmDialogFragment2();

            final Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);

            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Create the dialog through newInstance: without arguments, getArguments returns null
            // and this line throws.
            final String title = getArguments().getString("title");
            final String message = getArguments().getString("message");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, new ConfirmYesListener2(this))
                    .setNegativeButton(android.R.string.no, new ConfirmNoListener2(this))
                    .create();
        }
    }
