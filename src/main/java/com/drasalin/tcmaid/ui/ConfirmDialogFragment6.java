/*
 * Yes/no confirmation dialog whose title and message come from its fragment arguments. The yes
 * button goes to ConfirmYesClickListener2 and the no button to ConfirmNoClickListener2. Both act
 * on TongueDiagDetailFragment.sPendingFragment and then remove this dialog.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment6 extends DialogFragment {

    /**
     * Title and message live in the arguments bundle rather than in fields, so they survive when
     * the system recreates the fragment.
     */
    public static ConfirmDialogFragment6 newInstance(String title, String message) {
        ConfirmDialogFragment6 frag = new ConfirmDialogFragment6();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmYesClickListener2(this))
                .setNegativeButton(android.R.string.no, new ConfirmNoClickListener2(this)).create();
    }
}
