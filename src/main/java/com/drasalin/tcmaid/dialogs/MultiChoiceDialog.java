/*
 * Shows a titled list of options with checkboxes and keeps the user's picks in a list of selected
 * options. newInstance packs the title, an integer type, the options and the initial picks into
 * the fragment arguments. onCreateDialog reads these back, or reads the saved state after a
 * recreation, and ticks each option already in the list. MultiChoiceListener and SaveClickListener
 * hold this dialog and change its selected list and summary directly, so those package-visible
 * fields are state shared by all three classes.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class MultiChoiceDialog extends DialogFragment {

    int type;
    String title;
    CharSequence [] options;
    ArrayList<CharSequence> selected;
    /**
     * Comma-joined text of the selected options; it stays null on a fresh start until
     * updateSummary runs.
     */
    StringBuilder summary;

    public static MultiChoiceDialog newInstance(String title, int type, CharSequence[] choices, ArrayList<CharSequence> selections) {
        MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("title", title);
        b.putCharSequenceArray("possible", choices);
        b.putCharSequenceArrayList("selected", selections);
        multiChoiceDialog.setArguments(b);
        return multiChoiceDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(savedInstanceState!=null) {
            type= savedInstanceState.getInt("type");
            title= savedInstanceState.getString("title");
            options= savedInstanceState.getCharSequenceArray("possible");
            selected = savedInstanceState.getCharSequenceArrayList("selected");
            // Restores the text that onSaveInstanceState stored, which is empty if updateSummary
            // never ran before saving.
            summary = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            type = getArguments().getInt("type");
            title = getArguments().getString("title");
            options = getArguments().getCharSequenceArray("possible");
            selected = getArguments().getCharSequenceArrayList("selected");
        }

        // An option is ticked when an equal value is in selected, so the checks follow list
        // membership by equals.
        boolean[] checks = new boolean[options.length];
        for(int i = 0; i < checks.length; i++){
            checks[i] = (selected.contains(options[i]));
        }
        MultiChoiceListener multiChoiceListener = new MultiChoiceListener(this);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMultiChoiceItems(options,checks,multiChoiceListener)
                .setPositiveButton("Save", new SaveClickListener(this))
                .create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState!=null) {
            savedInstanceState.putInt("type", type);
            savedInstanceState.putString("title", title);
            savedInstanceState.putCharSequenceArray("possible", options);
            savedInstanceState.putCharSequenceArrayList("selected", selected);
            savedInstanceState.putString("items", summary==null?"":summary.toString());
        }
    }

    /**
     * Rebuilds the summary in list order, e.g. picks [A, B] give "A, B"; an empty list gives empty
     * text.
     */
    protected void updateSummary() {
        summary = new StringBuilder();
        boolean first=true;
        for(CharSequence opt: selected) {
            if (first) {
                summary.append(opt);
                first = false;
            } else {
                summary.append(", "+opt.toString());
            }
        }
    }
}
