/*
 * Shows a radio list of options with Save and Cancel, keeping the chosen index and text in fields
 * that its listener classes read and write. ChoiceItemSelectListener updates the selection, and
 * ChoiceSaveClickListener sends the text out and removes the fragment. The selection text survives
 * recreation through onSaveInstanceState.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

/**
 * Single-choice picker. Save passes the chosen text to
 * HerbDetailFragment.dialogTarget.setCategory, and Cancel calls its dialogCancelled.
 */
public class ChoiceDialog extends DialogFragment {
    CharSequence[] options;
    String name;
    String currentValue;
    /**
     * Stays 0 on a fresh instance when currentValue matches no option, so the first row is shown
     * checked.
     */
    int selectedIndex;
    /**
     * Shared with ChoiceItemSelectListener and ChoiceSaveClickListener; it is cleared and refilled
     * rather than replaced, so all of them see the same builder.
     */
    StringBuilder selectedText;
    int optionCount;
    String title;

    public static ChoiceDialog newInstance(String title, String name, CharSequence[] possible, String current) {
        ChoiceDialog fragment = new ChoiceDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", possible);
        args.putString("current", current);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.name = savedInstanceState.getString("name");
            this.options = savedInstanceState.getCharSequenceArray("possible");
            this.currentValue = savedInstanceState.getString("current");
            // Saved state always holds "items", since onSaveInstanceState writes "" when the
            // builder is null.
            this.selectedText = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            this.title = getArguments().getString("title");
            this.name = getArguments().getString("name");
            this.options = getArguments().getCharSequenceArray("possible");
            this.currentValue = getArguments().getString("current");
            this.selectedText = new StringBuilder();
        }
        // options and currentValue must be non-null here; the loop dereferences both.
        this.optionCount = this.options.length;
        int i = 0;
        while (i < this.optionCount) {
            // The match is case-insensitive and the first one wins: current "warm" against options
            // {"Cold", "Warm"} sets index 1 and text "Warm", in the option's casing. The loop also
            // runs on the restore path, so a match replaces the restored text.
            if (this.currentValue.equalsIgnoreCase(this.options[i].toString())) {
                this.selectedIndex = i;
                this.selectedText.setLength(0);
                this.selectedText.append(this.options[i]);
                break;
            }
            i++;
        }
        ChoiceItemSelectListener choiceItemSelectListener = new ChoiceItemSelectListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setSingleChoiceItems(this.options, this.selectedIndex, choiceItemSelectListener);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new ChoiceCancelListener2(this));
        builder.setPositiveButton("Save", new ChoiceSaveNoOpListener(this));
        Dialog dialog = builder.create();
        // show() comes first because the AlertDialog's buttons exist only once it is shown; before
        // that, getButton would return null.
        dialog.show();
        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // This replaces the button's own handler, so a Save tap no longer closes the dialog by
        // itself; ChoiceSaveClickListener dismisses it explicitly.
        positiveButton.setOnClickListener(new ChoiceSaveClickListener(this, dialog));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("title", this.title);
            outState.putString("name", this.name);
            outState.putCharSequenceArray("possible", this.options);
            outState.putString("current", this.currentValue);
            StringBuilder stringBuilder = this.selectedText;
            outState.putString("items", stringBuilder == null ? "" : stringBuilder.toString());
        }
    }
}
