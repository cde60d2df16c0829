/*
 * Dialog fragment that lists five display modes, plus sometimes a sixth Favorites/All toggle, as a
 * single-choice list. A tap goes straight to SearchOptionsChoiceListener, which passes the row
 * index to LinearTungFragment.activeFragment. Settings come from the newInstance arguments, or
 * from saved state after recreation. The preselected row is derived from tradChar, showEnglish and
 * the static LinearTungFragment.sourceMode.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class SearchOptionsDialogFragment2 extends DialogFragment {

    String title;
    int numFavs;
    boolean showFavorites;
    boolean showEnglish;
    int tradChar;
    int displayName;

    public static SearchOptionsDialogFragment2 newInstance(String titleE, int numFavs, boolean showFavorites, boolean showEnglish, int tradChar, int displayName) {
        SearchOptionsDialogFragment2 frag = new SearchOptionsDialogFragment2();
        Bundle args = new Bundle();
        args.putString("title", titleE);
        args.putInt("numFavs", numFavs);
        args.putBoolean("showFavorites", showFavorites);
        args.putBoolean("showEnglish", showEnglish);
        args.putInt("tradChar", tradChar);
        args.putInt("displayName", displayName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        if (state != null) {
            title = state.getString("title");
            numFavs = state.getInt("numFavs");
            showFavorites = state.getBoolean("showFavorites");
            showEnglish = state.getBoolean("showEnglish");
            tradChar = state.getInt("tradChar");
            displayName = state.getInt("displayName");
        } else {
            title = getArguments().getString("title");
            numFavs = getArguments().getInt("numFavs");
            showFavorites = getArguments().getBoolean("showFavorites");
            showEnglish = getArguments().getBoolean("showEnglish");
            tradChar = getArguments().getInt("tradChar");
            displayName = getArguments().getInt("displayName");
        }

        // The sixth row exists only when numFavs is above zero, networkReadyP is true and
        // searchEnabled is false. For example, 3 favorites with the network ready and search
        // disabled give 6 rows. The same three checks guard items[5], so the array is never
        // written past its size.
        CharSequence[] items = new CharSequence[(numFavs > 0 && MainFragment2.networkReadyP && !MainFragment2.searchEnabled) ? 6 : 5];
        items[0] = "Pinyin w/Simplified Characters";
        items[1] = "Pinyin w/Traditional Characters";
        items[2] = "English";
        items[3] = "Composite w/Simplified Characters";
        items[4] = "Composite w/Traditional Characters";
        if (numFavs > 0) {
            if (MainFragment2.networkReadyP) {
                if (!MainFragment2.searchEnabled) {
                    // The label offers the opposite of the current view: while favorites are shown
                    // it reads "All".
                    items[5] = (showFavorites ? ("All") : ("Favorites"));
                }
            }
        }

        // Later checks override earlier ones. tradChar 1 with showEnglish true gives row 2, and
        // sourceMode 1 gives row 3 whatever the other values are. Otherwise row 0 is checked.
        int decision = 0;
        if (tradChar != 0) {
            decision = 1;
        }
        if (showEnglish) {
            decision = 2;
        }
        if (LinearTungFragment.sourceMode == 1) {
            decision = 3;
        } else if (LinearTungFragment.sourceMode == 2) {
            decision = 4;
        }

        return new AlertDialog.Builder(getActivity()).setTitle(title).setSingleChoiceItems(items, decision, new SearchOptionsChoiceListener(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            // Title and options are saved so that a recreated dialog rebuilds the same rows and
            // preselection.
            state.putInt("numFavs", numFavs);
            state.putString("title", title);
            state.putBoolean("showFavorites", showFavorites);
            state.putBoolean("showEnglish", showEnglish);
            state.putInt("tradChar", tradChar);
            state.putInt("displayName", displayName);
        }
    }
}
