/*
 * Shows a single-choice list of name display styles, with an optional sixth entry that toggles
 * favorites. The title, favorite count, favorites state and checked index come from newInstance
 * arguments, or from the saved bundle after recreation. onSaveInstanceState writes the same four
 * keys back. A tap goes to DisplayOptionClickListener, which forwards the index and closes the
 * dialog.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class DisplayOptionsDialogFragment extends DialogFragment {
    /**
     * displayName is the index of the entry shown as checked, and numFavs decides whether the
     * sixth entry can appear.
     */
    public static DisplayOptionsDialogFragment newInstance(String title, int numFavs, boolean showFavorites, int displayName) {
        DisplayOptionsDialogFragment frag = new DisplayOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", numFavs);
        args.putBoolean("showFavorites", showFavorites);
        args.putInt("displayName", displayName);
        frag.setArguments(args);
        return frag;
    }

    /* Display option state */
    String title;
    int selection;
    boolean showFavorites;
    int favoriteCount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            favoriteCount = savedInstanceState.getInt("numFavs");
            title = savedInstanceState.getString("title");
            showFavorites = savedInstanceState.getBoolean("showFavorites");
            selection = savedInstanceState.getInt("displayName");
        } else {
            favoriteCount = getArguments().getInt("numFavs");
            title = getArguments().getString("title");
            showFavorites = getArguments().getBoolean("showFavorites");
            selection = getArguments().getInt("displayName");
        }
        // The sixth entry exists only with at least one favorite, while MainFragment2 neither
        // hides favorites nor has search enabled. For example, 3 favorites with favorites hidden
        // still gives 5 entries.
        int count = 5;
        if (favoriteCount > 0) {
            if (!MainFragment2.favoritesHidden && !MainFragment2.searchEnabled) count = 6;
        }

        CharSequence[] functionSelections = new CharSequence[count];

        functionSelections[0] = "Pinyin w/Simplified Characters";
        functionSelections[1] = "Pinyin w/Traditional Characters";
        functionSelections[2] = "English";
        functionSelections[3] = "Composite w/Simplified Characters";
        functionSelections[4] = "Composite w/Traditional Characters";
        // The toggle reads "All" while showFavorites is true and "Favorites" otherwise.
        if (favoriteCount > 0) {
            if (!MainFragment2.favoritesHidden && !MainFragment2.searchEnabled)
                functionSelections[5] = showFavorites ? "All" : "Favorites";
        }

        // With at least one favorite, a stored selection above 5 becomes -1, which checks no
        // entry. For example, selection 7 opens the list with nothing ticked.
        int display = selection;
        if (favoriteCount > 0) {
            if (display > 5) {
                display = -1;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(functionSelections, display, new DisplayOptionClickListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putInt("numFavs", favoriteCount);
            savedInstanceState.putString("title", title);
            savedInstanceState.putBoolean("showFavorites", showFavorites);
            savedInstanceState.putInt("displayName", selection);
        }
    }
}
