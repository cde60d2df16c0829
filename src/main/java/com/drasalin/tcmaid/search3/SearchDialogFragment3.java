/*
 * Builds a text-entry search dialog for PointsListFragment.pendingFragment, whose settings decide
 * the keyboard flags. Title and message come from the arguments set in newInstance, or from saved
 * state after recreation, which also restores the typed phrase. Search or Enter hands the trimmed
 * text to the pending fragment and Cancel tells it the dialog was dismissed; each path then
 * removes this fragment. pendingFragment must be non-null before the dialog is created.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment3 extends DialogFragment {

	String title, message, searchPhrase;

	ClearableEditText searchField;

	public static SearchDialogFragment3 newInstance(String title, String message) {
		SearchDialogFragment3 frag = new SearchDialogFragment3();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			searchPhrase = savedInstanceState.getString("searchPhrase");
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
		} else {
			title = getArguments().getString("title");
			// A fresh dialog starts empty; only a recreated one refills the field below.
			searchPhrase = "";
			message = getArguments().getString("message");
		}

		searchField = new ClearableEditText(getActivity());
		searchField.getEditText().setHint(getString(R.string.search_hint_15));

		int INPUTTYPE = InputType.TYPE_CLASS_TEXT;

		if (PointsListFragment.pendingFragment.settings.isCapitalizationEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

		// Autocorrect takes priority; with both autocorrect and capitalization off, suggestions
		// are turned off and the visible-password variation is added.
		if (PointsListFragment.pendingFragment.settings.isAutoCorrectEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if (!PointsListFragment.pendingFragment.settings.isCapitalizationEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

		searchField.getEditText().setInputType(INPUTTYPE);

		if (searchPhrase != null && searchPhrase.length() > 0)
			searchField.getEditText().setText(searchPhrase);

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setView(searchField)
				.setOnKeyListener(new SearchKeyListener3(this))
				.setPositiveButton("Search", new SearchClickListener(this))
				.setNegativeButton(android.R.string.cancel, new ResetSearchClickListener(this))
				.create();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saves the current field text, trimmed, so the phrase survives recreation; this
			// relies on onCreateDialog having already made searchField.
			outState.putString("searchPhrase", searchField.getText().toString().trim());
			outState.putString("title", title);
			outState.putString("message", message);
		}
	}

}
