/*
 * Multi-choice dialog for picking the herbs of a new category. The options, the preselected items,
 * the title and the name come from the fragment arguments, or from saved state after a recreation.
 * Check marks are derived by matching options against selected. SelectionChangeListener updates
 * selected on each tick, and the Save button's click is replaced by SaveSelectionClickListener, so
 * a failed check keeps the dialog open.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class CategorySelectionDialog extends DialogFragment {

    CharSequence[] options;
    /**
     * Holds option values; SelectionChangeListener adds and removes them, and
     * SaveSelectionClickListener checks its size.
     */
    ArrayList<CharSequence> selected;
    String title;
    String categoryName;
    /**
     * Colon-joined text of the selected items, later passed to createCategory.
     */
    StringBuilder selectedText;

    public static CategorySelectionDialog newInstance(String title, String name, CharSequence[] arr, ArrayList<CharSequence> arry) {
        CategorySelectionDialog frag = new CategorySelectionDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", arr);
        args.putCharSequenceArrayList("selected", arry);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state wins over arguments, so ticks made before a rotation survive.
        if(savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            categoryName = savedInstanceState.getString("name");
            options = savedInstanceState.getCharSequenceArray("possible");
            selected = savedInstanceState.getCharSequenceArrayList("selected");
            selectedText = new StringBuilder(savedInstanceState.getString("items"));
        }
        else
        {
            title = getArguments().getString("title");
            categoryName = getArguments().getString("name");
            options = getArguments().getCharSequenceArray("possible");
            selected = getArguments().getCharSequenceArrayList("selected");
            selectedText = new StringBuilder();
        }

        // Example: options [A, B, C] and selected [C, A] give checkedItems [true, false, true] and
        // append A:C, in option order rather than tick order.
        boolean[] checkedItems = new boolean[options.length];
        boolean first = true;
        int count = options.length;
        for(int i = 0; i < count; i++)
        {
            if(selected.contains(options[i])) {
                checkedItems[i] = true;
                if(first == true) {
                    selectedText.append(options[i]);
                    first = false;
                }
                else selectedText.append(":"+options[i].toString());
            }
        }
        SelectionChangeListener list = new SelectionChangeListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMultiChoiceItems(options, checkedItems, list)
                .setCancelable(false)
                .setNegativeButton("Cancel", new CancelSelectionListener(this))
                .setPositiveButton("Save", new NoOpClickListener102(this));

        final AlertDialog dialog = builder.create();

        // AlertDialog creates its buttons only when shown, so show() must come before getButton.
        // The positive button's click is then overridden, so Save no longer closes the dialog by
        // itself.
        dialog.show();

        Button saveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        saveBtn.setOnClickListener(new SaveSelectionClickListener(this, dialog));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Stores the same keys that onCreateDialog reads; a null selectedText is saved as an empty
        // string.
        if(savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", categoryName);
            savedInstanceState.putCharSequenceArray("possible", options);
            savedInstanceState.putCharSequenceArrayList("selected", selected);
            savedInstanceState.putString("items", selectedText == null ? "" : selectedText.toString());
        }
    }

    /**
     * Appends the selected items to selectedText, joined by colons, without clearing it first; a
     * leading colon appears only when text is already there. Example: empty text and selected [A,
     * B] give A:B, while existing text X with selected [B] gives X:B.
     */
    protected void buildSelectionText()
    {
        boolean first = (selectedText.length() == 0);
        for(CharSequence item : selected)
        {
            if (first == true) {
                selectedText.append(item);
                first = false;
            }
            else selectedText.append(":" + item.toString());
        }
    }
}
