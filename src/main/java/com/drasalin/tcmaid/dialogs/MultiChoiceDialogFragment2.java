/*
 * Multiple-choice dialog fragment that lets the user tick entries from a fixed option list and
 * returns the ticked ones as one comma-separated string tagged with an integer type. newInstance
 * packs the title, type, options and preselected items into the arguments. onCreateDialog reads
 * them, or the saved state after recreation, and builds an AlertDialog. Its MultiChoiceListener2
 * edits selectedItems on each tick, and its SaveClickListener2 sends the joined text on.
 * onSaveInstanceState writes the same keys back, so the selection and the text survive recreation.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class MultiChoiceDialogFragment2 extends DialogFragment {
    int type;
    String title;
    CharSequence[] options;
    ArrayList<CharSequence> selectedItems;
    /**
     * Stays null until updateItemsText runs, unless it is rebuilt from saved state.
     */
    StringBuilder itemsBuilder;

    public static MultiChoiceDialogFragment2 newInstance(String title, int type, CharSequence[] options, ArrayList<CharSequence> selectedItems) {
        MultiChoiceDialogFragment2 frag = new MultiChoiceDialogFragment2();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putCharSequenceArray("possible", options);
        args.putCharSequenceArrayList("selected", selectedItems);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
        {
            type = savedInstanceState.getInt("type");
            title = savedInstanceState.getString("title");
            options = savedInstanceState.getCharSequenceArray("possible");
            selectedItems = savedInstanceState.getCharSequenceArrayList("selected");
            // onSaveInstanceState stores "" instead of null when no text has been built yet, so
            // this constructor gets a string from that path.
            itemsBuilder = new StringBuilder(savedInstanceState.getString("items"));
        }
        else
        {
            type = getArguments().getInt("type");
            title = getArguments().getString("title");
            options = getArguments().getCharSequenceArray("possible");
            selectedItems = getArguments().getCharSequenceArrayList("selected");
        }
        // Entry i is true when options[i] is in selectedItems, compared with equals; for example,
        // options {A, B, C} with selected [C] give {false, false, true}.
        boolean[] isSelected = new boolean[options.length];
        int i = 0;
        for (CharSequence item : options) {
            isSelected[i++] = selectedItems.contains(item);
        }
        MultiChoiceListener2 multiChoiceListener = new MultiChoiceListener2(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMultiChoiceItems(options, isSelected, multiChoiceListener);
        builder.setPositiveButton("Save", new SaveClickListener2(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putInt("type", type);
            outState.putString("title", title);
            outState.putCharSequenceArray("possible", options);
            outState.putCharSequenceArrayList("selected", selectedItems);
            outState.putString("items", itemsBuilder == null ? "" : itemsBuilder.toString());
        }
    }

    // Joins the selected items into a comma-separated list
    protected void updateItemsText() {
        // A fresh builder on each call, so the text follows the current order of selectedItems;
        // for example, [Qi, Blood] gives "Qi, Blood" and an empty list gives "".
        itemsBuilder = new StringBuilder();
        boolean first = true;
        for (CharSequence selectedItem : selectedItems) {
            if (first)
            {
                itemsBuilder.append(selectedItem);
                first = false;
            }
            else
            {
                itemsBuilder.append(", " + selectedItem.toString());
            }
        }
    }
}
