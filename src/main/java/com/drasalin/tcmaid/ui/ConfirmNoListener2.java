/*
 * No-button handler for ConfirmDialogFragment2. It calls onDialogDismissed on
 * PulseDiagDetailFragment.activeInstance, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

    class ConfirmNoListener2 implements DialogInterface.OnClickListener {

        final ConfirmDialogFragment2 fragment;

        ConfirmNoListener2(ConfirmDialogFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

            try {
                // activeInstance should be set before the dialog shows; a null instance or a
                // failing callback is printed and ignored, and removal still happens.
                PulseDiagDetailFragment.activeInstance.onDialogDismissed();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            this.fragment.getFragmentManager().beginTransaction().remove(this.fragment).commit();
        }
    }
