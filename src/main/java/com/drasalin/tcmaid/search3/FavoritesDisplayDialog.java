/*
 * Shows a single-choice list of name display modes, with an optional seventh row that toggles
 * between favorites and all items. Settings come from newInstance's argument bundle on first
 * creation and from saved state after recreation. onSaveInstanceState writes the same four keys
 * back, so both paths read alike. A pick goes to DisplayChoiceListener, which applies it to
 * HerbListFragment.pendingFragment and removes the dialog.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class FavoritesDisplayDialog extends DialogFragment {

    /**
     * Index of the checked display mode, stored under the key "displayName".
     */
    int displayMode;
    /**
     * Favorites count; any value above 0 makes the toggle row possible.
     */
    int numFavorites;
    String title;
    /**
     * True while favorites are shown; it decides the toggle row's label.
     */
    boolean showFavorites;

    public static FavoritesDisplayDialog newInstance(String title, int numFavs, boolean showFavorites, int displayName) {
        FavoritesDisplayDialog frag = new FavoritesDisplayDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", numFavs);
        args.putBoolean("showFavorites", showFavorites);
        args.putInt("displayName", displayName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so values written by onSaveInstanceState
        // are used after recreation.
        if (savedInstanceState != null) {
            this.numFavorites = savedInstanceState.getInt("numFavs");
            this.title = savedInstanceState.getString("title");
            this.showFavorites = savedInstanceState.getBoolean("showFavorites");
            this.displayMode = savedInstanceState.getInt("displayName");
        } else {
            this.numFavorites = getArguments().getInt("numFavs");
            this.title = getArguments().getString("title");
            this.showFavorites = getArguments().getBoolean("showFavorites");
            this.displayMode = getArguments().getInt("displayName");
        }

        // The six display modes are always listed. A seventh row is added only when favorites
        // exist and MainFragment2.sideBySideMode and searchEnabled are both false.
        int displays = 6;
        if (numFavorites > 0 && !MainFragment2.sideBySideMode && !MainFragment2.searchEnabled) {
            displays = 7;
        }

        CharSequence[] items = new CharSequence[displays];
        items[0] = "Pinyin w/Simplified Characters";
        items[1] = "Pinyin w/Traditional Characters";
        items[2] = "English";
        items[3] = "Phamaceutical";
        items[4] = "Composite w/Simplified Characters";
        items[5] = "Composite w/Traditional Characters";
        // This repeats the sizing condition, so items[6] is written only when the array has seven
        // slots. The label offers the opposite view: "All" while favorites are shown, "Favorites"
        // otherwise.
        if (numFavorites > 0 && !MainFragment2.sideBySideMode && !MainFragment2.searchEnabled) {
            items[6] = showFavorites ? "All" : "Favorites";
        }

        // with favorites present, a mode past the listed items leaves nothing checked
        int checkedItem = numFavorites > 0 && displayMode > 6 ? -1 : displayMode;

        // There are no buttons, so checking an item calls the listener at once.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DisplayChoiceListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the keys onCreateDialog reads, keeping displayMode under "displayName".
        if (outState != null) {
            outState.putInt("numFavs", this.numFavorites);
            outState.putString("title", this.title);
            outState.putBoolean("showFavorites", this.showFavorites);
            outState.putInt("displayName", this.displayMode);
        }
    }
}
