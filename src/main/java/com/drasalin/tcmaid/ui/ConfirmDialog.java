/*
 * Yes/no dialog fragment whose title and message travel in its arguments bundle, so they survive
 * recreation. Yes goes to YesClickListener and No to NoClickListener, and both act on
 * AuricularDetailFragment.ownerFragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {

    public static ConfirmDialog newInstance(final String title, final String message)
    {
        final ConfirmDialog frag = new ConfirmDialog();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // getArguments is read without a check, so the fragment must be created through
        // newInstance.
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new YesClickListener(this))
                .setNegativeButton(android.R.string.no, new NoClickListener(this))
                .create();
    }
}
