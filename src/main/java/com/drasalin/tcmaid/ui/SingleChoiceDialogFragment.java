/*
 * Non-cancelable single-choice picker. newInstance stores the title, name, options and current
 * value as arguments. onCreateDialog builds a radio-list AlertDialog with current preselected.
 * Taps go to SingleChoiceListener, Save to SaveChoiceClickListener and Cancel to
 * CancelChoiceListener; the last two report to PulseDiagDetailFragment.activeInstance and remove
 * this fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SingleChoiceDialogFragment extends DialogFragment {

    String title;
    String name;
    java.lang.CharSequence[] options;
    String current;
    /**
     * Text of the chosen option, read by SaveChoiceClickListener; it is a StringBuilder so
     * listeners can rewrite it in place.
     */
    StringBuilder items;

    int count;
    /**
     * Index of the checked option; it stays 0 when current matches no option.
     */
    int selected;

    public static SingleChoiceDialogFragment newInstance(
            final String title,
            final String name,
            final java.lang.CharSequence[] options,
            final String current) {

        final SingleChoiceDialogFragment f = new SingleChoiceDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", options);
        args.putString("current", current);
        f.setArguments(args);

        // Back presses and outside taps do not close the picker, so the user has to use Save or
        // Cancel.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.name = savedInstanceState.getString("name");
            this.options = savedInstanceState.getCharSequenceArray("possible");
            this.current = savedInstanceState.getString("current");
            // onSaveInstanceState writes "" rather than null for items, so this constructor always
            // receives a string.
            this.items = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            this.title = getArguments().getString("title");
            this.name = getArguments().getString("name");
            this.options = getArguments().getCharSequenceArray("possible");
            this.current = getArguments().getString("current");
            this.items = new StringBuilder();
        }

        // Matches current case-insensitively: with options {"Abc", "Def"} and current "def",
        // selected becomes 1 and items "Def". With no match, items stays empty until a tap. A
        // restored items is kept.
        this.count = this.options.length;
        for (int i = 0; i < this.count; i++) {
            if (this.current.equalsIgnoreCase(this.options[i].toString())) {
                this.selected = i;
                if (this.items.length() == 0) {
                    this.items.append(this.options[i]);
                }
                break;
            }
        }

        final DialogInterface.OnClickListener alertDialogListener = new SingleChoiceListener(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setSingleChoiceItems(this.options, this.selected, alertDialogListener);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new CancelChoiceListener(this));
        builder.setPositiveButton("Save", new SaveChoiceListener(this));

        final AlertDialog dialog = builder.create();
        // The dialog is shown here because getButton returns null before show.
        // SaveChoiceClickListener then replaces the Save button's dismiss-on-press behaviour.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveChoiceClickListener(this, dialog));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("title", this.title);
            outState.putString("name", this.name);
            outState.putCharSequenceArray("possible", this.options);
            outState.putString("current", this.current);
            outState.putString("items", this.items != null ? this.items.toString() : "");
        }
    }
}
