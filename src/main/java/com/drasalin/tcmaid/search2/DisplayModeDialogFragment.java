/*
 * Shows a single-choice list of name display modes. The list is built from a title, a favourites
 * count, a favourites flag and the current mode, all passed in through the fragment arguments. A
 * click goes to DisplayModeClickListener, which passes the chosen index on and removes this
 * fragment. The four values are saved across re-creation, and the saved copy is read in preference
 * to the arguments.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class DisplayModeDialogFragment extends DialogFragment {
	String title;
	int numFavs;
	boolean showFavorites;
	int displayName;
	
	/**
	 * Values go into the arguments bundle rather than fields, so they are still there when the
	 * framework re-creates the fragment.
	 */
	public static DisplayModeDialogFragment newInstance(String title, int numFavs, boolean showFavs, int displayName) {
		DisplayModeDialogFragment fragment = new DisplayModeDialogFragment();
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("numFavs", numFavs);
	    args.putBoolean("showFavorites", showFavs);
	    args.putInt("displayName", displayName);
	    fragment.setArguments(args);
		  
		return fragment;  
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence [] textSelect;
		AlertDialog.Builder dlgBuilder;		
		Dialog dlg;	  
		int checkedItem;
	  
		// After re-creation the saved state is read; on first creation the factory's arguments are
		// read.
		if (savedInstanceState != null) {
			numFavs = savedInstanceState.getInt("numFavs");
			title = savedInstanceState.getString("title");
			showFavorites = savedInstanceState.getBoolean("showFavorites");
			displayName = savedInstanceState.getInt("displayName");
		} else {
			numFavs = getArguments().getInt("numFavs");
			title = getArguments().getString("title");
			showFavorites = getArguments().getBoolean("showFavorites");
			displayName = getArguments().getInt("displayName");
		}

		// A seventh entry, the favourites toggle, exists only when there are favourites and
		// neither side-by-side mode nor search is active. The same test below fills that slot.
		if (numFavs > 0 && ! MainFragment2.sideBySideMode && ! MainFragment2.searchEnabled) {
			textSelect = new CharSequence [7];
		} else {
			textSelect = new CharSequence [6];
		}
		
		textSelect[0] =  "Pinyin w/Simplified Characters";
		textSelect[1] =  "Pinyin w/Traditional Characters";   
		textSelect[2] =  "English";      
		textSelect[3] =  "Phamaceutical";
		textSelect[4] =  "Composite w/Simplified Characters"; 
		textSelect[5] =  "Composite w/Traditional Characters";     
			
		if (numFavs > 0 && ! MainFragment2.sideBySideMode && ! MainFragment2.searchEnabled) {
			// The label names the mode the toggle switches to: while favourites are shown it
			// offers All, otherwise Favorites.
			textSelect[6] = showFavorites ? "All" : "Favorites";
		}  

		// displayName doubles as the index of the pre-checked item; for example, 2 checks English.
		// With favourites and a value above 6, -1 leaves nothing checked.
		checkedItem = displayName;
		if (numFavs > 0 && displayName > 6) {
			// leave no item checked
			checkedItem = -1;
		}
	
		dlgBuilder =
				new AlertDialog.Builder(getActivity())
						.setTitle(title)
						.setSingleChoiceItems(textSelect, checkedItem, new DisplayModeClickListener(this));
			
		dlg = dlgBuilder.create();		
			
		return dlg;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {	  
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.putInt("numFavs", numFavs);
			savedInstanceState.putString("title", title);
			savedInstanceState.putBoolean("showFavorites", showFavorites);
			savedInstanceState.putInt("displayName", displayName);
		}
	}	  
}
