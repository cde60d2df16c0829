/*
 * Yes/no confirmation dialog whose title and message travel in the arguments bundle from
 * newInstance, so they survive re-creation. Yes runs deleteCategory and No runs onShown on
 * FormulasLinearFragment.targetFragment, and each then removes this fragment.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {

    public ConfirmDialog() {
    }

    public static ConfirmDialog newInstance(String title, String message) {
        ConfirmDialog f = new ConfirmDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {

        // The arguments set by newInstance must be present, or getArguments() is null here.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmYesListener(this))
                .setNegativeButton(android.R.string.no, new ConfirmNoListener(this))
                .create();
    }
}
