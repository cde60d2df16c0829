/*
 * Builds a three-button dialog for deleting saved searches. The title and message travel in the
 * fragment's argument bundle, so they survive the fragment being recreated. Delete All, Delete
 * Current and Cancel each hand the click to a listener that works on
 * PreviousSearchFragment.instance.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/************************************************************************************************************************************/
public class DeleteDialogFragment extends DialogFragment
{
    public static DeleteDialogFragment newInstance(String title, String dialogMessage) {

        DeleteDialogFragment frag = new DeleteDialogFragment();
        // The keys "title" and "message" must match the keys onCreateDialog reads back.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", dialogMessage);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is non-null only when the fragment was created through newInstance.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Delete All",
                        new PositiveDialogListener(this))
                .setNeutralButton("Delete Current",
                        new NeutralDialogListener(this))
                .setNegativeButton("Cancel",
                        new NegativeDialogListener(this))
                .create();
    }
}
