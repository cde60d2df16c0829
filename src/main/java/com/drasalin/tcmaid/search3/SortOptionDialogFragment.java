/*
 * Shows a single-choice list of sort orders for the formulas list. A sixth row that switches
 * between all items and favorites is added only when there are favorites and MainFragment2 neither
 * hides favorites nor has search enabled. The favorite count, favorites flag, current choice and
 * title come from the newInstance arguments, or from the saved bundle after recreation. A pick
 * goes straight to SortOptionChoiceListener, which refreshes the list and removes this fragment,
 * so the dialog has no buttons.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class SortOptionDialogFragment extends DialogFragment {
    String title;
    /**
     * Number of favorites. Above zero, it allows the sixth row.
     */
    int favoriteCount;
    /**
     * True while favorites are shown, which makes the sixth row read "All"; false makes it read
     * "Favorites".
     */
    boolean showFavorites;
    /**
     * Index of the current sort option, used to choose the pre-checked row.
     */
    int displayName;

    public static SortOptionDialogFragment newInstance(String title, int numFavs, boolean favs, int mSort) {
        SortOptionDialogFragment frag = new SortOptionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", numFavs);
        args.putBoolean("showFavorites", favs);
        args.putInt("displayName", mSort);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved values win. Bundle getInt returns 0 and getBoolean returns
        // false for a missing key.
        if (savedInstanceState != null) {
            favoriteCount = savedInstanceState.getInt("numFavs");
            title = savedInstanceState.getString("title");
            showFavorites = savedInstanceState.getBoolean("showFavorites");
            displayName = savedInstanceState.getInt("displayName");
        } else {
            favoriteCount = getArguments().getInt("numFavs");
            title = getArguments().getString("title");
            showFavorites = getArguments().getBoolean("showFavorites");
            displayName = getArguments().getInt("displayName");
        }

        CharSequence[] sortOptions = null;
        // The sixth option toggles between all items and favorites.
        if (favoriteCount > 0 &&
                !MainFragment2.hideFavorites &&
                !MainFragment2.searchEnabled) {
            sortOptions = new CharSequence[]{
                    "Pinyin w/Simplified Characters",
                    "Pinyin w/Traditional Characters",
                    "English",
                    "Composite w/Simplified Characters",
                    "Composite w/Traditional Characters",
                    (showFavorites ? "All" : "Favorites")
            };
        } else {
            sortOptions = new CharSequence[]{
                    "Pinyin w/Simplified Characters",
                    "Pinyin w/Traditional Characters",
                    "English",
                    "Composite w/Simplified Characters",
                    "Composite w/Traditional Characters",
            };
        }

        // With favorites, a stored choice past the last option leaves no item checked.
        int checkedItem = favoriteCount > 0 && displayName > 5 ? -1 : displayName;

        // Example: with 3 favorites and displayName 6, checkedItem is -1 and no row starts
        // checked; with displayName 2, "English" starts checked.
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setSingleChoiceItems(sortOptions, checkedItem, new SortOptionChoiceListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putInt("numFavs", favoriteCount);
            savedInstanceState.putString("title", title);
            savedInstanceState.putBoolean("showFavorites", showFavorites);
            savedInstanceState.putInt("displayName", displayName);
        }
    }
}
