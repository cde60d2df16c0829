/*
 * Checkbox dialog whose selection is kept in an ArrayList and mirrored as a colon-joined string.
 * newInstance packs the title, category name, possible items and preselected items into arguments.
 * onCreateDialog reads them back, or reads saved state after recreation, and checks each item that
 * is already selected. FormulaChoiceListener tracks toggles, while FormulaCancelListener and
 * FormulaSaveListener close the dialog. onSaveInstanceState writes the same keys back.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class FormulaSelectDialogFragment extends DialogFragment
{
    String title;
    String name;
    CharSequence[] items;
    ArrayList<CharSequence> selected;
    StringBuilder selectedText;

    public static FormulaSelectDialogFragment newInstance(String title, String name, CharSequence[] possible, ArrayList<CharSequence> selections) {
        final FormulaSelectDialogFragment frag = new FormulaSelectDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", possible);
        args.putCharSequenceArrayList("selected", selections);
        frag.setArguments(args);
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // After recreation, selectedText starts from the saved items string. On first creation it
        // starts empty and the values come from the arguments.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            name = savedInstanceState.getString("name");
            items = savedInstanceState.getCharSequenceArray("possible");
            selected = savedInstanceState.getCharSequenceArrayList("selected");
            selectedText =  new StringBuilder(savedInstanceState.getString("items"));

        } else {
            title = getArguments().getString("title");
            name = getArguments().getString("name");
            items = getArguments().getCharSequenceArray("possible");
            selected = getArguments().getCharSequenceArrayList("selected");
            selectedText = new StringBuilder();
        }

        // Items are marked and appended in items order. For items {A, B, C} with selected [C, A],
        // the checks are {true, false, true} and the text becomes A:C when it starts empty.
        final boolean boolArray[] = new boolean[items.length];
        boolean first = true;
        for (int i = 0; i < items.length; i++) {
            if (selected.contains(items[i])) {
                boolArray[i] = true;
                if (first) {
                    selectedText.append(items[i]);
                    first = false;
                }
                else selectedText.append(":" + items[i].toString());
            }
        }

        FormulaChoiceListener choiceListener = new FormulaChoiceListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, boolArray, choiceListener);
        builder.setCancelable(false);

        builder.setNegativeButton("Cancel",new FormulaCancelListener(this));
        builder.setPositiveButton("Save",new FormulaSaveNoopListener(this));

        AlertDialog dialog = builder.create();
        // show() must come before getButton, which returns null until the dialog exists. Replacing
        // the button's view listener bypasses the automatic dismiss, which lets
        // FormulaSaveListener keep the dialog open on errors.
        dialog.show();

        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new FormulaSaveListener(this, dialog));
        return dialog;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", name);
            savedInstanceState.putCharSequenceArray("possible", items);
            savedInstanceState.putCharSequenceArrayList("selected", selected);
            savedInstanceState.putString("items", selectedText == null ? "" : selectedText.toString());
        }
    }

    protected void appendSelectedItems() {
        // Colons separate the items, and there is no leading colon only when the text was empty.
        // For example, appending [B] to A:C gives A:C:B.
        boolean first = !(selectedText.length() != 0);
        for (CharSequence item : selected) {
            if (first) {
                selectedText.append(item);
                first = false;
            }
            else selectedText.append(":" + item.toString());
        }
    }

}
