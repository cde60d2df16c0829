/*
 * Dialog fragment that lists the naming and character styles as single-choice items, plus an
 * optional All/Favorites toggle. Its values arrive through newInstance arguments, are copied into
 * fields, and are saved again in onSaveInstanceState. On recreation, the saved state is read
 * instead of the arguments. Picking an item hands its index to SearchOptionClickListener.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class SearchOptionsDialogFragment extends DialogFragment {

    public static SearchOptionsDialogFragment newInstance(String title, int numFavs, boolean showFavorites, boolean showEnglish, boolean showKorean, int tradChar, int displayName) {
        SearchOptionsDialogFragment frag = new SearchOptionsDialogFragment();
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

    String title;
    int numFavs;
    boolean showFavorites;
    boolean showEnglish;
    boolean showKorean;
    int tradChar;
    int displayName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null){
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

        // The seventh item exists only when there are favorites, favorites are enabled and no
        // search is running. The same condition is checked again below before items[6] is written,
        // so the two checks must stay identical or items[6] will be out of bounds.
        final CharSequence[] items = new CharSequence[((numFavs > 0) && (MainFragment2.favoritesEnabled) && (!MainFragment2.isSearching)) ? 7 : 6];

        items[0] = "Pinyin w/Simplified Characters";
        items[1] = "Pinyin w/Traditional Characters";
        items[2] = "English";
        items[3] = "Composite w/Simplified Characters";
        items[4] = "Composite w/Traditional Characters";
        items[5] = "Pinyin w/Korean Characters";
        if ((numFavs > 0) && (MainFragment2.favoritesEnabled) && (!MainFragment2.isSearching)) {
            // The label offers the view that is not currently shown: "All" while favorites are
            // showing, "Favorites" otherwise.
            items[6] = showFavorites ? "All" : "Favorites";
        }

        // Later checks override earlier ones, so Korean wins over point style, point style over
        // English, and English over traditional characters. For example, showEnglish true with
        // pointNumberStyle 2 gives 4.
        int checkedItem = 0;
        if (tradChar != 0) {
            checkedItem = 1;
        }

        if (showEnglish) {
            checkedItem = 2;
        }

        // Point style is read from the static LinearPointsFragment field each time the dialog is
        // built, not from the bundle.
        if (LinearPointsFragment.pointNumberStyle == 1) {
            checkedItem = 3;
        } else if (LinearPointsFragment.pointNumberStyle == 2) {
            checkedItem = 4;
        }

        if (showKorean) {
            checkedItem = 5;
        }

        // The preselected index checkedItem must line up with the item order in items.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setSingleChoiceItems(items, checkedItem, new SearchOptionClickListener(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The same keys that onCreateDialog reads are written here. displayName is carried through
        // but not used to build the list.
        super.onSaveInstanceState(bundle);
        if (bundle != null){
            bundle.putInt("numFavs", numFavs);
            bundle.putString("title", title);
            bundle.putBoolean("showFavorites", showFavorites);
            bundle.putBoolean("showEnglish", showEnglish);
            bundle.putBoolean("showKorean", showKorean);
            bundle.putInt("tradChar", tradChar);
            bundle.putInt("displayName", displayName);
        }
    }
}
