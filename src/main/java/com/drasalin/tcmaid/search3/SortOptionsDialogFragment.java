/*
 * Sort-option dialog for the points list. It shows six display orders, plus a seventh
 * Favorites/All toggle when favorites are enabled, search is off and numFavs is positive, and it
 * preselects the row that matches the current view. Arguments from newInstance, or saved state
 * after recreation, supply the flags, and a pick's row index goes to SortOptionClickListener.
 * groupMode is read live from PointsListFragment rather than saved.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class SortOptionsDialogFragment extends DialogFragment {
	String title;
	int numFavs, tradChar, displayName;
	boolean showFavorites, showEnglish, showKorean;

	public static SortOptionsDialogFragment newInstance(String title, int numFavs, boolean showFavorites, boolean showEnglish, boolean showKorean, int tradChar, int displayName) {
		SortOptionsDialogFragment frag = new SortOptionsDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("numFavs", numFavs);
		args.putBoolean("showFavorites", showFavorites);
		args.putBoolean("showEnglish", showEnglish);
		args.putBoolean("showKorean", showKorean);
		args.putInt("tradChar", tradChar);
		args.putInt("displayName", displayName);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			numFavs = savedInstanceState.getInt("numFavs");
			showFavorites = savedInstanceState.getBoolean("showFavorites");
			showEnglish = savedInstanceState.getBoolean("showEnglish");
			showKorean = savedInstanceState.getBoolean("showKorean");
			tradChar = savedInstanceState.getInt("tradChar");
			displayName = savedInstanceState.getInt("displayName");
		} else {
			title = getArguments().getString("title");
			numFavs = getArguments().getInt("numFavs");
			showFavorites = getArguments().getBoolean("showFavorites");
			showEnglish = getArguments().getBoolean("showEnglish");
			showKorean = getArguments().getBoolean("showKorean");
			tradChar = getArguments().getInt("tradChar");
			displayName = getArguments().getInt("displayName");
		}

		// The same three-part condition sizes the array here and fills the seventh slot below;
		// they must stay in step, or index 6 either stays null or overflows a six-element array.
		CharSequence[] SortOptions = MainFragment2.favoritesEnabled && !MainFragment2.searchEnabled && numFavs > 0 ? new CharSequence[7] : new CharSequence[6];
		int initialCurrentPosition = 0;

		SortOptions[0] = "Pinyin w/Simplified Characters";
		SortOptions[1] = "Pinyin w/Traditional Characters";
		SortOptions[2] = "English";
		SortOptions[3] = "Composite w/Simplified Characters";
		SortOptions[4] = "Composite w/Traditional Characters";
		SortOptions[5] = "Pinyin w/Korean Characters";


		// The toggle row names the view to switch to: "Favorites" while all items are shown, "All"
		// while only favorites are.
		if (MainFragment2.favoritesEnabled && !MainFragment2.searchEnabled && numFavs > 0)
			SortOptions[6] = showFavorites ? "All" : "Favorites";

		// Later checks override earlier ones, so Korean wins, then group mode, then English, then
		// traditional characters, and 0 is the default. E.g. tradChar 1 with showEnglish true
		// selects 2; adding groupMode 2 selects 4.
		if (tradChar != 0)
			initialCurrentPosition = 1;
		if (showEnglish)
			initialCurrentPosition = 2;
		if (PointsListFragment.groupMode == 1)
			initialCurrentPosition = 3;
		else if (PointsListFragment.groupMode == 2)
			initialCurrentPosition = 4;
		if (showKorean)
			initialCurrentPosition = 5;

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(SortOptions, initialCurrentPosition, new SortOptionClickListener(this))
				.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Writes every field under the keys onCreateDialog reads back, so a recreated dialog
			// rebuilds from the same values.
			outState.putInt("numFavs", numFavs);
			outState.putString("title", title);
			outState.putBoolean("showFavorites", showFavorites);
			outState.putBoolean("showEnglish", showEnglish);
			outState.putBoolean("showKorean", showKorean);
			outState.putInt("tradChar", tradChar);
			outState.putInt("displayName", displayName);
		}
	}

}
