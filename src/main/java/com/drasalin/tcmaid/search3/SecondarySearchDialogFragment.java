/*
 * Builds a text-entry search dialog for PulseDiagListFragment.activeFragment, whose settings
 * choose the keyboard flags. Title and message come from the newInstance arguments, or from saved
 * state after recreation, which also brings back the typed phrase. Search or Enter passes the
 * trimmed text to activeFragment.startSearch and Cancel calls its onDialogDismissed; each path
 * then removes this fragment. activeFragment must be non-null before the dialog is created.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SecondarySearchDialogFragment extends DialogFragment {
	String title, message, searchPhrase;

	ClearableEditText searchField;

	public static SecondarySearchDialogFragment newInstance(String title, String message) {
		SecondarySearchDialogFragment frag = new SecondarySearchDialogFragment();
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
			// A new dialog opens empty; the saved phrase is put back into the field only after
			// recreation.
			searchPhrase = "";
			message = getArguments().getString("message");
		}

		
		searchField = new ClearableEditText(getActivity());
		searchField.getEditText().setHint(getString(R.string.search_hint_15));

		int INPUTTYPE = InputType.TYPE_CLASS_TEXT;

		if (PulseDiagListFragment.activeFragment.settings.isCapitalizationEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

		// Example: autocorrect off and capitalization on gives TYPE_CLASS_TEXT with sentence caps
		// only; both off adds no-suggestions and the visible-password variation.
		if (PulseDiagListFragment.activeFragment.settings.isAutoCorrectEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if (!PulseDiagListFragment.activeFragment.settings.isCapitalizationEnabled())
			INPUTTYPE |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

		searchField.getEditText().setInputType(INPUTTYPE);


		if (searchPhrase != null && searchPhrase.length() > 0)
			searchField.getEditText().setText(searchPhrase);

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setView(searchField)
				.setOnKeyListener(new SubmitSearchKeyListener(this))
				.setPositiveButton("Search",new SubmitSearchClickListener(this))
				.setNegativeButton(android.R.string.cancel, new ClearSearchClickListener(this))
				.create();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stores the trimmed field text along with title and message; this relies on
			// onCreateDialog having already made searchField.
			outState.putString("searchPhrase", searchField.getText().toString().trim());
			outState.putString("title", title);
			outState.putString("message", message);
		}
	}

}
