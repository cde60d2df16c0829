/*
 * Builds the herb search dialog: a clearable text field with Search and Cancel buttons, where
 * Enter or the search key also submits. Title and message come from the arguments on first
 * creation and from saved state afterwards. The typed phrase is restored from saved state as well.
 * Keyboard behaviour follows the pending herb fragment's auto-capitalize and auto-correct
 * settings. The listeners read searchInput and remove this fragment once they have acted.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment3 extends DialogFragment {
	ClearableEditText searchInput;
	String searchPhrase;
	String title;
	String message;
	
	public static SearchDialogFragment3 newInstance(String title, String message) {
		SearchDialogFragment3 fragment = new SearchDialogFragment3();
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putString("message", message);
	    fragment.setArguments(args);
		  
		return fragment;  
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder searchAlertDialog;
		AlertDialog searchAlert;
		
		int inputType;
	
		// After re-creation the saved phrase refills the field; a fresh dialog starts with an
		// empty phrase.
		if (savedInstanceState != null) {
			searchPhrase = savedInstanceState.getString("searchPhrase");
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
		} else {
			title = getArguments().getString("title");
			searchPhrase = "";
			message = getArguments().getString("message");
		}

		searchInput = new ClearableEditText(getActivity());
		searchInput.getEditText().setHint(getString(R.string.search_hint_15));
		
		inputType = InputType.TYPE_CLASS_TEXT;
		
		// Reads settings through the static HerbLinearFragment.pendingFragment, which must be set when
		// the dialog is built.
		if (HerbLinearFragment.pendingFragment.herbSettings.isAutoCapitalize()) {
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}

		// With auto-correct on, only the auto-correct flag is added. With both settings off,
		// no-suggestions and the visible-password variation are added instead. With only
		// capitalize on, neither is added.
		if (HerbLinearFragment.pendingFragment.herbSettings.isAutoCorrect()) {
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		} else if (!HerbLinearFragment.pendingFragment.herbSettings.isAutoCapitalize()) {
			inputType |= (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

		searchInput.getEditText().setInputType(inputType);	

		// A null or empty phrase leaves the field showing just its hint.
		if ((searchPhrase != null) && (searchPhrase.length() > 0)) {
			searchInput.getEditText().setText(searchPhrase);
		} 

		searchAlertDialog =
				new AlertDialog.Builder(getActivity())
						.setTitle(title)
						.setMessage(message)
						.setView(searchInput)
						.setOnKeyListener(new SearchKeyListener3(this))
						.setPositiveButton("Search", new SearchClickListener2(this))
						.setNegativeButton( android.R.string.cancel, new CancelSearchClickListener(this) );
			
		searchAlert = searchAlertDialog.create();		
			
		return searchAlert;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {	  
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// The phrase is saved trimmed, so leading and trailing spaces do not survive
			// re-creation.
			savedInstanceState.putString("searchPhrase", searchInput.getText().toString().trim());
			savedInstanceState.putString("title", title);
			savedInstanceState.putString("message", message);
		}
	}
}
