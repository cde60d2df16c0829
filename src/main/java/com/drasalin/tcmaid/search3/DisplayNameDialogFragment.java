/*
 * Dialog fragment that shows five name-display choices as a single-choice list and preselects the
 * index it was given; a pick goes to DisplayNameClickListener. newInstance stores the title and
 * index as arguments, onCreateDialog reads them back, or reads saved state after recreation, and
 * onSaveInstanceState writes them out under the same keys.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DisplayNameDialogFragment extends DialogFragment {
	String title;
	int  displayName;

	public static DisplayNameDialogFragment newInstance(String title, int displayName) {
		DisplayNameDialogFragment frag = new DisplayNameDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("displayName", displayName);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved state is preferred over the arguments, so a recreated dialog shows the values it
		// had when it was saved.
		if (savedInstanceState !=  null) {
			title = savedInstanceState.getString("title");
			displayName = savedInstanceState.getInt("displayName");
		} else 	{
			title = getArguments().getString("title");
			displayName = getArguments().getInt("displayName");
		}

		CharSequence[] names = {"Pinyin w/Simplified Characters",
                "Pinyin w/Traditional Characters",
                "English",
                "Composite w/Simplified Characters",
                "Composite w/Traditional Characters"};

		// displayName is used directly as the checked row, so 2 preselects English; the click's
		// which uses the same 0 to 4 indexing.
		int initialCurrentPosition = displayName;

		return new AlertDialog.Builder(getActivity()).setTitle(title).setSingleChoiceItems(names,
				initialCurrentPosition, new DisplayNameClickListener(this)).create();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString("title",  title);
			outState.putInt("displayName", displayName);
		}
	}

}
