package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Text-entry search dialog. The typed phrase, title and message survive recreation through saved
 * state. The Search button, hardware Enter and the search key all send the trimmed phrase to
 * EditorFragment.dialogOwner.
 */
public class SearchDialogFragment extends DialogFragment
{
    ClearableEditText input;
    String message, title, searchPhrase;

    public static SearchDialogFragment newInstance(String title, String message)
    {
        SearchDialogFragment frag = new SearchDialogFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A recreated dialog restores the typed phrase; a new one starts empty.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        // Set an EditText view to get user input.
        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));

        // The input type comes from the owner's input settings, so EditorFragment.dialogOwner
        // must be set before this dialog is created.
        int logicalFlags = InputType.TYPE_CLASS_TEXT;

        if (EditorFragment.dialogOwner.userSettings.isCapitalizeSentences()) {
            logicalFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        if (EditorFragment.dialogOwner.userSettings.isAutoCorrectEnabled()) {
            // Auto-correction adds auto-correct to whatever the capitalisation check produced. For
            // example, with both set the result is text, sentence caps and auto-correct.
            logicalFlags = logicalFlags | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!EditorFragment.dialogOwner.userSettings.isCapitalizeSentences()) {
            // With neither set, the result is text with no suggestions and the visible-password
            // variation, which keeps many keyboards from offering suggestions.
            logicalFlags = logicalFlags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        input.getEditText().setInputType(logicalFlags);

        // Set text field to the search phrase if it is not null.
        if ((null != searchPhrase) && (searchPhrase.length() > 0)) {
            input.getEditText().setText(searchPhrase);
        }

        // Create the alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(input);
        // Lets hardware Search or Enter submit without pressing the button.
        builder.setOnKeyListener(new SearchKeyListener2(this));
        builder.setPositiveButton("Search", new SearchPositiveListener(this));
        builder.setNegativeButton(android.R.string.cancel, new SearchCancelListener(this));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved phrase is trimmed; input is created in onCreateDialog, which must run
            // first.
            savedInstanceState.putString("searchPhrase", input.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
