/*
 * Builds a single-choice dialog whose title and entries come from the arguments set in
 * newInstance, or from the saved state after the dialog is recreated. It offers at most one entry,
 * and only when the favorite count is above zero and MainFragment2.searchEnabled is false. The
 * choice is handed to a SortOptionListener. onSaveInstanceState writes the same three keys that
 * newInstance sets, so onCreateDialog reads either bundle the same way.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.drasalin.tcmaid.MainFragment2;

public class FavoritesFilterDialogFragment extends androidx.fragment.app.DialogFragment {
    String title;
    int favoriteCount;
    boolean showAll;

    public static FavoritesFilterDialogFragment newInstance(String title, int num, boolean showFavorites) {
        FavoritesFilterDialogFragment frag = new FavoritesFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", num);
        args.putBoolean("showFavorites", showFavorites);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            favoriteCount = savedInstanceState.getInt("numFavs");
            title = savedInstanceState.getString("title");
            showAll = savedInstanceState.getBoolean("showFavorites");
        } else {
            favoriteCount = getArguments().getInt("numFavs");
            title = getArguments().getString("title");
            showAll = getArguments().getBoolean("showFavorites");
        }

        // With a count of 0, or with search enabled, the array is empty and the dialog shows only
        // its title.
        CharSequence[] items = new CharSequence[favoriteCount > 0 && !MainFragment2.searchEnabled ? 1 : 0];
        if (favoriteCount > 0 && !MainFragment2.searchEnabled) {
            items[0] = showAll ? "All" : "Favorites";
        }
        // A checked index of -1 leaves the entry unselected when the dialog opens.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, -1, new SortOptionListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current dialog state!
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putInt("numFavs", favoriteCount);
            outState.putString("title", title);
            outState.putBoolean("showFavorites", showAll);
        }
    }
}
