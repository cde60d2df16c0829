/*
 * Builds the category search dialog. newInstance puts the title and message in the arguments.
 * onCreateDialog reads them, or the saved phrase, title and message after recreation, and sets up
 * a ClearableEditText whose keyboard flags follow activeInstance.userSettings. It attaches
 * SearchClickListener, DismissClickListener and SearchKeyListener2, which read input directly and
 * remove this fragment when done. onSaveInstanceState stores the trimmed text so the recreated
 * dialog refills the field.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Text-entry dialog whose phrase is sent, trimmed, to CategoryFragment.activeInstance when Search, Enter
 * or the search key is used.
 */
public class SearchDialogFragment2 extends DialogFragment {
    /**
     * The title and message become the dialog's title and message lines; the input itself starts
     * empty on first creation.
     */
    public static SearchDialogFragment2 newInstance(String title, String message) {
        SearchDialogFragment2 frag = new SearchDialogFragment2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    /* Search dialog state */
    ClearableEditText input;
    /**
     * input is created anew in each onCreateDialog and read by the listeners; searchPhrase only
     * brings restored text into it.
     */
    String searchPhrase;
    String title;
    String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the bundle also holds the typed phrase; without a bundle the phrase
        // starts as "".
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        // Flags build up by bitwise OR, starting from plain text.
        int inType = android.text.InputType.TYPE_CLASS_TEXT;
        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));

        // The settings are read from CategoryFragment.activeInstance, which must be set before this
        // dialog is created.
        if (CategoryFragment.activeInstance.userSettings.capitalizeSentences()) {
            inType = inType | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // Auto-correct takes priority. The no-suggestion flags are added only when both
        // auto-correct and capitalizing are off, so both false gives class text plus
        // NO_SUGGESTIONS and VISIBLE_PASSWORD.
        if (CategoryFragment.activeInstance.userSettings.autoCorrect()) {
            inType = inType | android.text.InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (CategoryFragment.activeInstance.userSettings.capitalizeSentences() == false) {
            inType = inType | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        input.getEditText().setInputType(inType);

        // A null or empty phrase leaves the field showing only the hint.
        if (searchPhrase != null) {
            if (searchPhrase.length() > 0) {
                input.getEditText().setText(searchPhrase);
            }
        }

        SearchKeyListener2 keyListener = new SearchKeyListener2(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(keyListener)
                .setPositiveButton("Search", new SearchClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The saved text is trimmed, so "  abc " comes back as "abc".
        if (savedInstanceState != null) {
            savedInstanceState.putString("searchPhrase", input.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
