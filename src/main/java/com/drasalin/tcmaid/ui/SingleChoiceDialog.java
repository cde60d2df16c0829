package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

// A radio button dialog...
public class SingleChoiceDialog extends androidx.fragment.app.DialogFragment {
	
    // Used to pass arguments from the parent activity
    // to the dialog.
    String title;
    String name;
    CharSequence [] items;
    String current;
    int selectedIndex;
    StringBuilder selection;
    int itemCount;

    // Used to get this instance of the dialog.
    public static SingleChoiceDialog newInstance(String title,
                                        String name,
                                        CharSequence [] possible,
                                        String current) {
        SingleChoiceDialog d = new SingleChoiceDialog();

        // Supply dialog title and dialog arguments.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", possible);
        args.putString("current", current);

        d.setArguments(args);
		// Back press and outside taps do not close the dialog; only Cancel or Save do.
		d.setCancelable(false);
        
        return d;
    }

    // Opens the dialog box.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Restore dialogue instance state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            name = savedInstanceState.getString("name");
            items = savedInstanceState.getCharSequenceArray("possible");
            current = savedInstanceState.getString("current");
            selection = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            // Pull data from the dialog input arguments.
            title = getArguments().getString("title");
            name = getArguments().getString("name");
            items = getArguments().getCharSequenceArray("possible");
            current = getArguments().getString("current");
            selection = new StringBuilder();
        }

        //
        // Find the currently active element and
        // pick that as the one that has been
        // selected.
        //
        itemCount = items.length;
        
        // The first case-insensitive match wins. If nothing matches, selectedIndex keeps its value
        // (0 on first creation) and selection stays empty. A restored selection is kept as it is.
        // current must not be null, or equalsIgnoreCase throws.
        for(int i = 0; i < itemCount; i++) {
            if(current.equalsIgnoreCase(items[i].toString())) {
                selectedIndex = i;
                if (selection.length() == 0) {
                    selection.append(items[i]);
                }
                break;
            }
        }

        SingleChoiceListener2 choiceListener = new SingleChoiceListener2(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        // selectedIndex marks the pre-checked radio button. SingleChoiceListener2 keeps it and
        // selection in step on each tap.
        builder.setSingleChoiceItems(items, selectedIndex, choiceListener);
        builder.setCancelable(false);

        // Cancel button clicked.
        builder.setNegativeButton("Cancel", new CancelClickListener4(this));
        // Save button was clicked.
        builder.setPositiveButton("Save", new SaveClickListener2(this));

        final AlertDialog dialog = builder.create();
        // show() must come first, because getButton returns null until the dialog has been shown.
        // The View listener set on the positive button replaces the handler that calls
        // SaveClickListener2 and auto-dismisses. SaveWithDialogListener therefore dismisses the
        // dialog itself.
        dialog.show();

        // Replace the positive button handler right after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveWithDialogListener(this, dialog));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", name);
            savedInstanceState.putCharSequenceArray("possible", items);
            savedInstanceState.putString("current", current);
            // Stored under "items", the key onCreateDialog reads back into selection.
            savedInstanceState.putString("items", selection == null ? "" : selection.toString());
        }
    }
}
