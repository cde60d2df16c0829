/*
 * Yes-button handler for ConfirmDialogFragment2. It runs deleteRecord on
 * PulseDiagDetailFragment.activeInstance, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

    class ConfirmYesListener2 implements DialogInterface.OnClickListener {

        final ConfirmDialogFragment2 fragment;

        ConfirmYesListener2(ConfirmDialogFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // Exceptions here, including the one raised when activeInstance is unset, are
                // printed and swallowed, so the fragment is removed even if the delete fails.
                PulseDiagDetailFragment.activeInstance.deleteRecord();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            this.fragment.getFragmentManager().beginTransaction().remove(this.fragment).commit();
        }
    }
