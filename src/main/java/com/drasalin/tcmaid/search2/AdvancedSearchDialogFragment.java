/*
 * Builds the advanced search text-entry dialog. newInstance stores the title and message as
 * arguments, and onCreateDialog reads them, or the saved phrase, title and message after
 * recreation. It sets the keyboard flags from targetFragment.settings and attaches a key listener
 * plus Search and Cancel listeners. Each of those listeners acts on
 * FormulasLinearFragment.targetFragment and then removes this fragment. onSaveInstanceState stores
 * the trimmed typed text so a recreated dialog refills its field.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Same text-entry dialog as SearchDialogFragment2, but settings and searches go to
 * FormulasLinearFragment.targetFragment, which must be set before onCreateDialog.
 */
public class AdvancedSearchDialogFragment extends DialogFragment {

    /**
     * The value argument is shown as the dialog's message line; it is not placed into the input
     * field.
     */
    public static AdvancedSearchDialogFragment newInstance(String title, String value) {
        AdvancedSearchDialogFragment frag = new AdvancedSearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", value);
        frag.setArguments(args);
        return frag;
    }

    /* Search dialog state */
    ClearableEditText input;
    /**
     * The input field above is rebuilt in every onCreateDialog and is read directly by the
     * listeners. searchPhrase only carries restored text into it.
     */
    String searchPhrase;
    String title;
    String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation all three values come from the saved bundle. On first creation the phrase
        // starts as "", so the field shows only the hint.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        // Flags build up by bitwise OR from plain text. For example, capitalize on and autocorrect
        // off gives only TYPE_CLASS_TEXT | CAP_SENTENCES, because the else branch needs
        // capitalizing to be off.
        int inType = InputType.TYPE_CLASS_TEXT;
        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));

        if (FormulasLinearFragment.targetFragment.settings.capitalizeSentences()) {
            inType = inType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        if (FormulasLinearFragment.targetFragment.settings.autoCorrect()) {
            inType = inType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (FormulasLinearFragment.targetFragment.settings.capitalizeSentences() == false) {
            // Reached only when both autocorrect and capitalizing are off. NO_SUGGESTIONS is added
            // together with the visible-password variation.
            inType = inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        input.getEditText().setInputType(inType);

        // A null or empty phrase leaves the field untouched.
        if (searchPhrase != null) {
            if (searchPhrase.length() > 0) {
                input.getEditText().setText(searchPhrase);
            }
        }

        AdvancedSearchKeyListener keyListener = new AdvancedSearchKeyListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(keyListener)
                .setPositiveButton("Search", new AdvancedSearchClickListener(this))
                .setNegativeButton(android.R.string.cancel, new AdvancedDismissClickListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The typed text is saved trimmed, so "  abc " is restored as "abc".
        if (savedInstanceState != null) {
            savedInstanceState.putString("searchPhrase", input.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
