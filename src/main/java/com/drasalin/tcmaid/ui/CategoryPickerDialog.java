/*
 * Builds a non-cancelable single-choice AlertDialog from a title, an item array and a current
 * value, preselecting the item that equals the value ignoring case. Row taps are stored on this
 * fragment by CategoryItemSelectListener. Cancel and Save go to listeners that report to the
 * static NutritionDetailFragment.dialogOwner and then remove this fragment. State comes from the
 * arguments on first creation and from the saved bundle after recreation.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

// Single-choice picker whose selection is reported to the dialog owner on Save.
public class CategoryPickerDialog extends DialogFragment {
    String title;
    String name;
    String currentValue;

    CharSequence[] items;
    int selectedIndex;
    /**
     * Text of the chosen row, shared with the row and Save listeners and kept across recreation.
     */
    StringBuilder selectedText;
    int itemCount;

    /**
     * Packs every input into the arguments Bundle so that a recreated fragment can read them back;
     * cancelable is also turned off on the builder.
     */
    public static CategoryPickerDialog newInstance(String title, String name, CharSequence[] possible, String selected) {

        CategoryPickerDialog frag = new CategoryPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", possible);
        args.putString("current", selected);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If we are restoring the state
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            name = savedInstanceState.getString("name");
            items = savedInstanceState.getCharSequenceArray("possible");
            currentValue = savedInstanceState.getString("current");
            // The "items" key holds the selected text, not the list, and onSaveInstanceState never
            // stores null there.
            selectedText = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            title = getArguments().getString("title");
            name = getArguments().getString("name");
            items = getArguments().getCharSequenceArray("possible");
            currentValue = getArguments().getString("current");
            selectedText = new StringBuilder();
        }

        itemCount = items.length;

        // Find the current value (if any) and make it the default
        for (int idx = 0; idx < itemCount; idx++) {
            // On a fresh instance selectedIndex stays 0 when nothing matches, so the first row is
            // checked; currentValue must be non-null.
            if (currentValue.equalsIgnoreCase(items[idx].toString())) {
                selectedIndex = idx;
                // A restored selection wins over the stored current value, so a choice made before
                // recreation is kept.
                if (selectedText.length() == 0) {
                    selectedText.append(items[idx]);
                }
                break;
            }
        }

        CategoryItemSelectListener itemsListener = new CategoryItemSelectListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, itemsListener)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new CategoryCancelListener(this))
                .setPositiveButton("Save",
                        new CategorySaveNoOpListener(this));

        // create the dialog, override its OK (do not close dialog on click) button and show it.
        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog has been shown and has built its views.
        dialog.show();
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the button view's own listener bypasses the builder's listener, so only
        // CategorySaveListener decides when the dialog closes.
        theButton.setOnClickListener(new CategorySaveListener(this, dialog));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("title", title);
            outState.putString("name", name);
            outState.putCharSequenceArray("possible", items);
            outState.putString("current", currentValue);
            // Saving an empty string instead of null keeps new StringBuilder(...) from failing on
            // restore.
            outState.putString("items", (selectedText == null) ? "" : selectedText.toString());
        }
    }

}
