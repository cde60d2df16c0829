/*
 * Builds the search prompt as an AlertDialog whose view is a ClearableEditText, with keyboard
 * options taken from the active LinearPulseDiagFragment's settings. Search, Enter and the Search
 * button go through SearchKeyListener4 or SearchClickListener3, and Cancel goes through
 * CancelClickListener; each reads searchField and removes this fragment. The title, message and
 * current text survive recreation because onSaveInstanceState stores them under the same keys that
 * onCreateDialog reads back.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment4 extends DialogFragment {
    String title;
    String message;
    ClearableEditText searchField;
	String searchPhrase;

    /**
     * Title and message travel in the arguments bundle so that onCreateDialog can read them on
     * first creation.
     */
    public static SearchDialogFragment4 newInstance(String title, String message) {
        SearchDialogFragment4 f = new SearchDialogFragment4();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// A saved state holds the phrase the user had typed; on a fresh start the phrase is empty
    	// and the title and message come from newInstance's arguments.
    	if (savedInstanceState != null) {
    		searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
    		title = getArguments().getString("title");
    		searchPhrase = "";
    		message = getArguments().getString("message");
    	}

        // Create a new EditText to be used for the Dialog
    	searchField =  new ClearableEditText(getActivity());
    	searchField.getEditText().setHint(getString(R.string.search_hint_15));

        // Lets add some extra flags to the TextEdit
        int type = InputType.TYPE_CLASS_TEXT;
        // For example, capitalize on and autocorrect off gives TEXT plus CAP_SENTENCES; both off
        // gives TEXT plus NO_SUGGESTIONS and VISIBLE_PASSWORD; both on gives TEXT, CAP_SENTENCES
        // and AUTO_CORRECT. LinearPulseDiagFragment.activeFragment must be set before the dialog
        // is created.
        if (LinearPulseDiagFragment.activeFragment.settings.capitalizeSentences())
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (LinearPulseDiagFragment.activeFragment.settings.autoCorrect())
            type |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        else if (!LinearPulseDiagFragment.activeFragment.settings.capitalizeSentences())
            // Disables pop-up suggestions.
            type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        searchField.getEditText().setInputType(type);

    	// A null or empty phrase leaves the field blank so that the hint shows.
    	if ((searchPhrase != null) && (searchPhrase.length() > 0))
    		searchField.getEditText().setText(searchPhrase);

    	// Build the dialog        
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
        		.setOnKeyListener(new SearchKeyListener4(this))
                .setPositiveButton("Search", new SearchClickListener3(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .create();
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    	// The trimmed field text is saved so that onCreateDialog can restore it after recreation.
    	if (savedInstanceState != null) {
        	savedInstanceState.putString("searchPhrase", searchField.getText().toString().trim());
        	savedInstanceState.putString("title", title);
        	savedInstanceState.putString("message", message);
        }
    }
}
