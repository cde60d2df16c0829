/*
 * Builds a single-choice alert from a title, a list of choices and the current value. It keeps the
 * picked text in a shared StringBuilder, which ChoiceSelectionListener rewrites on each tap and
 * ChoiceApplyListener hands onward when Save is pressed. Arguments from newInstance seed the first
 * creation. On recreation, onCreateDialog reads the bundle written by onSaveInstanceState instead,
 * and that bundle includes the selection made so far under the key items.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

/**
 * Single-choice dialog with Cancel and Save buttons. Save is rewired after show so the dialog
 * stays open until ChoiceApplyListener dismisses it. The chosen text is handed to
 * EditorFragment.dialogOwner.
 */
public class ChoiceDialogFragment extends DialogFragment
{
    /**
     * Options shown in the list; ChoiceSelectionListener reads the text of the tapped index from
     * here.
     */
    CharSequence[] choices;
    /**
     * selectedIndex stays 0 when no choice matches current, so the first row is checked while
     * selection stays empty until a tap; count mirrors choices.length.
     */
    int selectedIndex, count;
    /**
     * Text of the chosen item, shared with the listeners, which read or rewrite it in place.
     */
    StringBuilder selection;
    String title, name, current;

    /**
     * Packs each value into the arguments bundle under the same keys that onCreateDialog reads
     * back.
     */
    public static ChoiceDialogFragment newInstance(String title, String name, CharSequence[] choices, String current)
    {
        ChoiceDialogFragment frag = new ChoiceDialogFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", choices);
        args.putString("current", current);
        frag.setArguments(args);
        // With cancel off, back presses and outside taps cannot close the dialog, so only its
        // buttons can.
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A non-null bundle means the fragment is being recreated, so values come from what
        // onSaveInstanceState wrote rather than from the arguments.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            name = savedInstanceState.getString("name");
            choices = savedInstanceState.getCharSequenceArray("possible");
            current = savedInstanceState.getString("current");
            // The selection saved before recreation is restored here; the save writes an empty
            // string when there was none.
            selection = new StringBuilder(savedInstanceState.getString("items"));
        } else {
            title = getArguments().getString("title");
            name = getArguments().getString("name");
            choices = getArguments().getCharSequenceArray("possible");
            current = getArguments().getString("current");
            selection = new StringBuilder();
        }

        count = choices.length;

        // Preselect the item that matches the current value.
        for (int i=0; i<count; i++) {
            // Matching ignores case, e.g. current "tonic" preselects the choice "Tonic"; the break
            // keeps only the first match.
            if (current.equalsIgnoreCase(choices[i].toString())) {
                selectedIndex = i;
                // A restored selection is kept rather than overwritten by the current value.
                if (selection.length() == 0) {
                    selection.append(choices[i]);
                }
                break;
            }
        }

        // Create the alert dialog.
        ChoiceSelectionListener selectInstance = new ChoiceSelectionListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // The preselected index becomes the checked row, and each tap goes to
        // ChoiceSelectionListener.
        builder.setSingleChoiceItems(choices, selectedIndex, selectInstance);

        builder.setCancelable(false);
        // Cancel reports to EditorFragment.dialogOwner and removes this fragment.
        builder.setNegativeButton("Cancel", new ChoiceCancelListener(this));
        // The positive button must be set so the dialog creates it, even though its listener is
        // replaced after show.
        builder.setPositiveButton("Save", new ChoicePositiveListener(this));

        // Here we are going to override the positive button so that it does not dismiss (exit).
        AlertDialog instance = builder.create();
        // getButton only returns the button once the dialog is shown, so show must come before the
        // rewiring below.
        instance.show();

        Button positiveButton = instance.getButton(AlertDialog.BUTTON_POSITIVE);
        // A view click listener replaces the dialog's default handling, so Save no longer closes
        // the dialog by itself; ChoiceApplyListener dismisses it.
        positiveButton.setOnClickListener(new ChoiceApplyListener(this, instance));

        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", name);
            savedInstanceState.putCharSequenceArray("possible", choices);
            savedInstanceState.putString("current", current);
            savedInstanceState.putString("items", selection == null ?  "" : selection.toString());
        }
    }
}
