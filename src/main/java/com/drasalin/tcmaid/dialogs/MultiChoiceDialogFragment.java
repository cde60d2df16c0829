/*
 * Shows a checkbox list built from a title, a type code, the possible choices and the items
 * already chosen. The type selects the button set: 5 gets three save buttons, 6 gets two, and any
 * other value gets a single Save. Each toggle updates the selected list through
 * ChoiceChangeListener. Each save button rebuilds the newline-joined text, hands it to
 * TxProtocolFragment.activeFragment and removes this fragment. Current state is written to the
 * instance Bundle under the same keys as the arguments, so recreation restores the user's checks.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Multi-choice list dialog that hands the selected items, joined by newlines,
 * back to the active TxProtocolFragment.
 */
public class MultiChoiceDialogFragment extends DialogFragment {

    /**
     * Filled in onCreateDialog; the listeners in this package read type, choices, selected and
     * selectedText directly.
     */
    String title;
    int type;
    CharSequence[] choices;
    ArrayList<CharSequence> selected;

    /**
     * Null until updateItems runs or state is restored, which is why every save listener calls
     * updateItems before reading it.
     */
    StringBuilder selectedText;

    /**
     * No-argument constructor the framework uses when re-creating the fragment; configuration
     * comes from the arguments.
     */
    public MultiChoiceDialogFragment() {

    }

    /**
     * Stores everything in the arguments Bundle so a fragment re-created through the empty
     * constructor still has its inputs.
     */
    public static MultiChoiceDialogFragment newInstance(String title, int type, CharSequence[] possible, ArrayList<CharSequence> selected) {

        MultiChoiceDialogFragment frag = new MultiChoiceDialogFragment();

        Bundle args = new Bundle();

        args.putInt("type", type);
        args.putString("title", title);
        args.putCharSequenceArray("possible", possible);
        args.putCharSequenceArrayList("selected", selected);
        frag.setArguments(args);

        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After re-creation, saved state takes precedence over the arguments because it holds the
        // user's current checks, not the initial ones.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            title = savedInstanceState.getString("title");
            choices = savedInstanceState.getCharSequenceArray("possible");
            selected = savedInstanceState.getCharSequenceArrayList("selected");
            selectedText = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            type = getArguments().getInt("type");
            title = getArguments().getString("title");
            choices = getArguments().getCharSequenceArray("possible");
            selected = getArguments().getCharSequenceArrayList("selected");
        }

        // Pre-checks each choice already in selected, using equals: choices {"A","B"} with
        // selected ["B"] gives {false, true}.
        boolean[] checks = new boolean[choices.length];

        for (int i = 0, len = choices.length; i < len; i++) {

            checks[i] = selected.contains(choices[i]);
        }

        final DialogInterface.OnMultiChoiceClickListener mutli_selection_available_listen = new ChoiceChangeListener(this);

        // Type 5: three save buttons, restacked vertically by the on-show listener.
        if (type == 5) {

            final AlertDialog alertDialog =

                    new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMultiChoiceItems(choices, checks, mutli_selection_available_listen)
                            .setPositiveButton("As Formulas", new SaveFormulasListener(MultiChoiceDialogFragment.this))
                            .setNeutralButton("As Herbs", new SaveHerbsListener(MultiChoiceDialogFragment.this))
                            .setNegativeButton("As Herb + Dosage", new SaveHerbDosageListener(MultiChoiceDialogFragment.this))
                            .create();

            alertDialog.setOnShowListener(new ButtonLayoutOnShowListener(this, alertDialog));

            return alertDialog;
        }

        else if (type == 6) {

            // Type 6: the positive button forwards type 6 through applySelection, the negative one
            // calls applyHerbNames.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMultiChoiceItems(choices, checks, mutli_selection_available_listen)
                    .setPositiveButton("As Herbs", new SaveHerbsSimpleListener(MultiChoiceDialogFragment.this))
                    .setNegativeButton("As Herb + Dosage", new SaveHerbDosageSimpleListener(MultiChoiceDialogFragment.this))
                    .create();
        }

        else {

            // Any other type: a single Save button forwards the type and text through
            // applySelection.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMultiChoiceItems(choices, checks, mutli_selection_available_listen)
                    .setPositiveButton("Save", new SaveSelectionListener(MultiChoiceDialogFragment.this))
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (outState != null) {

            outState.putInt("type", type);
            outState.putString("title", title);
            outState.putCharSequenceArray("possible", choices);
            outState.putCharSequenceArrayList("selected", selected);
            // A null selectedText is saved as "", so the restore path always has a string to build
            // a StringBuilder from.
            outState.putString("items", selectedText == null ? "" : selectedText.toString());
        }
    }

    /**
     * Rebuilds selectedText from scratch in list order, newline-separated with no trailing
     * newline: ["A","B","C"] gives "A\nB\nC", and an empty list gives "".
     */
    protected void updateItems() {
        boolean firstOne = true;

        selectedText = new StringBuilder();

        for (CharSequence chose : selected) {

            if (firstOne) {

                selectedText.append(chose);

                firstOne = false;
            }
            else {

                selectedText.append("\n" + chose.toString());
            }
        }
    }
}
