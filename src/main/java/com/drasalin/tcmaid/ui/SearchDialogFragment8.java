/*
 * Builds a search dialog around a ClearableEditText. Its keyboard input type comes from the
 * capitalize and autocorrect settings of dialogOwner.queryHelper. The typed phrase, title and
 * message survive recreation through the saved-state Bundle. The Search button, and the Search or
 * Enter key through SearchKeyListener9, send the trimmed text to
 * WaaDetailFragment.dialogOwner.search. Cancel calls cancelSearch, and each path then removes this
 * fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment8 extends DialogFragment {

    /**
     * SearchConfirmListener3 and SearchKeyListener9 read the text from this field. It is created
     * in onCreateDialog, and onSaveInstanceState also dereferences it.
     */
    ClearableEditText searchField;
    String searchPhrase;
    String title;
    String message;
    
    public static SearchDialogFragment8 newInstance(String title, String message) {
    	SearchDialogFragment8 frag = new SearchDialogFragment8();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A saved Bundle takes precedence over the arguments, so the text typed before recreation
        // is put back.
        if (savedInstanceState != null) {
            searchPhrase    			= savedInstanceState.getString("searchPhrase");
            title    			= savedInstanceState.getString("title");
            message    			= savedInstanceState.getString("message");
        } else {
            title    	      	= getArguments().getString("title");
            // An empty phrase leaves the field blank, because the setText step below only runs for
            // a non-empty phrase.
            searchPhrase        = "";
            message    			= getArguments().getString("message");
        }

        // Set up the edit text to do the search entry
        searchField = new ClearableEditText(getActivity());
        searchField.getEditText().setHint(getString(R.string.search_hint_15));
        // Plain text entry by default
        int entrySettings = InputType.TYPE_CLASS_TEXT;
        // dialogOwner must be set before this runs, since no failure is caught here. With
        // capitalize on and autocorrect off, the input type is TYPE_CLASS_TEXT plus CAP_SENTENCES.
        // With both off, it gets NO_SUGGESTIONS and VISIBLE_PASSWORD instead.
        if (WaaDetailFragment.dialogOwner.queryHelper
				.capitalizeSearch()) {
            entrySettings = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (WaaDetailFragment.dialogOwner.queryHelper
				.autoCorrectSearch()) {

            entrySettings = entrySettings
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            // No suggestions at all
            if (!WaaDetailFragment.dialogOwner.queryHelper
					.capitalizeSearch()) {
                entrySettings = entrySettings
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }
        searchField.getEditText().setInputType(entrySettings);

        // Set the search phrase if there is one
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchField.getEditText().setText(searchPhrase);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new SearchKeyListener9(this))
                .setPositiveButton("Search", // Text for this button
                        new SearchConfirmListener3(this))
                .setNegativeButton(android.R.string.cancel, // Text for this button
                        new SearchCancelListener6(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Save the dialog state
        super.onSaveInstanceState(bundle);

        if (bundle != null) {
            // The phrase is stored trimmed, so leading or trailing spaces are not restored after
            // recreation.
            bundle.putString("searchPhrase", searchField.getInputText().toString().trim());
            bundle.putString("title", title);
            bundle.putString("message", message);
        }
    }
}
