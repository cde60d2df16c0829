/*
 * Shows a text-entry dialog for a search phrase. The Search and Cancel buttons and the Enter or
 * Search key are each handled by a listener class that reads searchInput and removes this
 * fragment. Title and message come from the arguments at first; after recreation they come from
 * saved state, along with the typed phrase.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog3 extends DialogFragment {
	
	String title;
	String message;        
	ClearableEditText searchInput;
	String searchPhrase;

	public static SearchDialog3 newInstance(String title, String message) {
		SearchDialog3 frag = new SearchDialog3();        	

		// Supply title and message as arguments.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		return frag;
	}

	@Override     	    
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// On first creation the phrase is empty, so the input starts blank; after recreation the
		// saved phrase is put back below.
		if (savedInstanceState != null) {				
			
			searchPhrase = savedInstanceState.getString("searchPhrase");
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			
		}
		else {
			
			title = getArguments().getString("title");			
			searchPhrase = "";
			message = getArguments().getString("message");
		}		
		
		searchInput = new ClearableEditText(getActivity());
		searchInput.getEditText().setHint(getString(R.string.search_hint_15));
		   			
		 int inputType = InputType.TYPE_CLASS_TEXT; //1;
		
		// Keyboard flags follow the user's settings. Capitalize plus autocorrect sets both flags,
		// capitalize alone sets only the capitalize flag, and autocorrect alone sets only
		// autocorrect. With both off, the suggestion-blocking flags are added instead.
		if (TungListFragment.currentFragment.dataAccess.isCapitalizeSentences()){
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		if(TungListFragment.currentFragment.dataAccess.isAutoCorrect()) {
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}
		else if (!TungListFragment.currentFragment.dataAccess.isCapitalizeSentences()) { //no suggestions, no keyboard prediction
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS 
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; //524432;
		
		}
		
		searchInput.getEditText().setInputType(inputType);			
		if (this.searchPhrase != null && this.searchPhrase.length() > 0) {
			searchInput.getEditText().setText(this.searchPhrase);
		}       			
					    	        	        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)            
		.setView(searchInput)
		.setOnKeyListener(new SearchKeyListener6(this))
		.setPositiveButton("Search", new SearchConfirmListener3(this))
		.setNegativeButton(android.R.string.cancel, new  SearchCancelListener3(this));
		
		Dialog dialog = builder.create();
		return dialog;    	    	        	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			    		        	    		        	
			// Reads searchInput, which onCreateDialog creates, so the typed text is restored into
			// the field, trimmed, when the dialog is recreated.
			outState.putString("searchPhrase", this.searchInput.getText().toString().trim());
			outState.putString("title", this.title);
			outState.putString("message", this.message);
		}
	}	
}
