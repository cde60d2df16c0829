/*
 * Builds a single-choice dialog of display modes for the list screen, and DisplayModeClickListener
 * handles the choice. Options come from the newInstance arguments on first creation and from saved
 * state after recreation. onSaveInstanceState writes the same six keys back, so the key names in
 * both places must keep matching.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class DisplayModeDialog extends DialogFragment {
	
	String title;
	int numFavorites;
	boolean showFavorites;
	boolean showEnglish;
	int tradChar;
	int displayName;

    public static DisplayModeDialog newInstance(String title, int numFavs, boolean showFavorites, boolean showEnglish, int tradChar, int displayName) {
    	DisplayModeDialog frag = new DisplayModeDialog();    	    	
    	
        // Supply the display options as arguments.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", numFavs);
        args.putBoolean("showFavorites", showFavorites);
        args.putBoolean("showEnglish", showEnglish);
        args.putInt("tradChar", tradChar);
        args.putInt("displayName", displayName);
        frag.setArguments(args);
        return frag;
    }
	
	@Override     	    
	public Dialog onCreateDialog(Bundle savedInstanceState) {   		
		   		
			// A non-null state means the fragment is being recreated, so values saved in
			// onSaveInstanceState take precedence over the original arguments.
			if (savedInstanceState != null) {
				
				title = savedInstanceState.getString("title");
				numFavorites = savedInstanceState.getInt("numFavs");
				showFavorites = savedInstanceState.getBoolean("showFavorites");
				showEnglish = savedInstanceState.getBoolean("showEnglish");
				tradChar = savedInstanceState.getInt("tradChar");
				displayName = savedInstanceState.getInt("displayName");

			}
			else {

				title = getArguments().getString("title");
				numFavorites= getArguments().getInt("numFavs");
				showFavorites = getArguments().getBoolean("showFavorites");
				showEnglish = getArguments().getBoolean("showEnglish");
				tradChar = getArguments().getInt("tradChar");	
				displayName = getArguments().getInt("displayName");
			}

			// Five modes are always listed. A sixth row is added only when there are favorites,
			// the network is ready and search is not enabled; it is labelled All when favorites
			// are currently shown and Favorites otherwise.
			int ii = 5;
			if (numFavorites > 0 && MainFragment2.networkReadyP && !MainFragment2.searchEnabled) ii++;
			
	        CharSequence[] displayLabels = new CharSequence[ii];
	        displayLabels[0] = "Pinyin w/Simplified Characters";
	        displayLabels[1] = "Pinyin w/Traditional Characters";
	        displayLabels[2] = "English";
	        displayLabels[3] = "Composite w/Simplified Characters";
	        displayLabels[4] = "Composite w/Traditional Characters";
	        if (numFavorites > 0 && MainFragment2.networkReadyP && !MainFragment2.searchEnabled) {
	        	displayLabels[5] = (showFavorites == true ? "All" : "Favorites");
	        }
	        
	        // Picks the row checked at the start, and later checks override earlier ones: subMode
	        // wins over English, which wins over traditional characters. For example, tradChar 1,
	        // showEnglish true and subMode 0 give 2, while subMode 2 would give 4.
	        int preference = 0;
	        if (tradChar != 0) preference = 1;
	        if (showEnglish == true) preference = 2;
	        if (TungListFragment.subMode == 1) preference = 3;
	        else if (TungListFragment.subMode == 2) preference = 4;
	        	        	        
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	        .setTitle(title)
	        .setSingleChoiceItems(displayLabels, preference, new DisplayModeClickListener(this));
			
			return builder.create();
	}
	   	

	/**
	 * Saves the current field values so onCreateDialog can rebuild the same list after a
	 * configuration change.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
    	if (outState != null) {
    		        		        	
        	outState.putInt("numFavs", numFavorites);
        	outState.putString("title", title);
        	outState.putBoolean("showFavorites", showFavorites);
        	outState.putBoolean("showEnglish", showEnglish);
        	outState.putInt("tradChar", tradChar);
        	outState.putInt("displayName", displayName);
    	}
	}
	
	
}
