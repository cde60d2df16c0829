/*
 * Shows a multiple-choice list of category options, with the options already chosen shown
 * pre-checked. The options, the chosen list and a colon-joined text of the picks are kept in
 * fields. CategoryChoiceListener and CategorySaveClickListener read and change those fields
 * directly. Back presses and outside touches do not dismiss the dialog, so it closes through its
 * own buttons. State comes from the newInstance arguments at first creation and from the saved
 * bundle after recreation.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class CategoryDialogFragment extends DialogFragment {
    /**
     * All option labels in display order. Checkbox positions index into this array.
     */
    CharSequence[] options;
    /**
     * Options currently checked. The choice listener adds and removes entries in place.
     */
    ArrayList<CharSequence> selected;
    /**
     * Colon-joined text of the checked options, for example "A:C" when A and C are checked.
     */
    StringBuilder selectedText;
    String title;
    String name;

    public static CategoryDialogFragment newInstance(String title, String name, CharSequence[] possible, ArrayList<CharSequence> chosen) {
        CategoryDialogFragment frag = new CategoryDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", possible);
        args.putCharSequenceArrayList("selected", chosen);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            name = savedInstanceState.getString("name");
            options = savedInstanceState.getCharSequenceArray("possible");
            selected = savedInstanceState.getCharSequenceArrayList("selected");
            // Brings back the text saved under "items". The loop below then skips its appends, so
            // the text is not doubled.
            selectedText = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            title = getArguments().getString("title");
            name = getArguments().getString("name");
            options = getArguments().getCharSequenceArray("possible");
            selected = getArguments().getCharSequenceArrayList("selected");
            selectedText = new StringBuilder();
        }

        // Parallel to options: selections[i] is true when options[i] is in selected, which decides
        // which boxes start checked.
        boolean[] selections = new boolean[options.length];
        boolean first = true;
        // Example: options {A, B, C} with selected [A, C] give selections {true, false, true} and,
        // on first creation, selectedText "A:C". A chosen value missing from options is not
        // checked or appended.
        for (int i = 0, sLength = options.length; i < sLength; i++) {
            if (selected.contains(options[i])) {
                selections[i] = true;
                if (savedInstanceState != null) {
                    continue;
                }
                if (first) {
                    selectedText.append(options[i]);
                    first = false;
                } else {
                    selectedText.append(":" + options[i].toString());
                }
            }
        }

        CategoryChoiceListener multiListener = new CategoryChoiceListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMultiChoiceItems(options, selections, multiListener);
        // The fragment's flag is set as well because DialogFragment applies its own cancelable
        // setting to the dialog it shows.
        builder.setCancelable(false);
        setCancelable(false);
        builder.setNegativeButton("Cancel", new CategoryCancelListener(this));
        // This listener is empty. It only makes the button exist, so the button can be re-wired
        // after show().
        builder.setPositiveButton("Save", new CategorySaveListener(this));

        final AlertDialog dialog = builder.create();
        // The positive button only exists after show(); its listener is then replaced
        // so that a click does not dismiss the dialog automatically.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new CategorySaveClickListener(this, dialog));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", name);
            savedInstanceState.putCharSequenceArray("possible", options);
            savedInstanceState.putCharSequenceArrayList("selected", selected);
            // A null text is saved as an empty string, so the restore's StringBuilder gets a
            // value.
            String tails = selectedText == null ? "" : selectedText.toString();
            savedInstanceState.putString("items", tails);
        }
    }

    /*
     *  Appends the selected options to the text, separated by colons.
     */
    protected void buildSelectedText() {
        // No leading colon is written when the text starts empty. Callers that want a fresh text,
        // such as the save listener, clear it first; for example, a cleared text with selected [A,
        // C] becomes "A:C".
        boolean first = selectedText.length() == 0;
        for (CharSequence s : selected) {
            if (first) {
                selectedText.append(s);
                first = false;
            } else {
                selectedText.append(":" + s.toString());
            }
        }
    }
}
