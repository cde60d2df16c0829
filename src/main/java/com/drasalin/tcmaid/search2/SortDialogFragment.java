/*
 * Dialog fragment offering sort and filter choices as a single-choice list. Its inputs come from
 * the arguments on first creation and from saved state after recreation. The item list also
 * depends on MainFragment2's static defaultSection and searchEnabled. Sections 1 and 3 get no sort
 * orders: in search mode they get no items, and otherwise at most a favorites toggle, shown when
 * favorites exist and search is off. Other sections list alphabetical and organ order, plus that
 * toggle outside search under the same condition.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.drasalin.tcmaid.MainFragment2;

public class SortDialogFragment extends androidx.fragment.app.DialogFragment {

    int numFavs;
    String title;
    boolean showFavorites;
    boolean inSearch;
    int displayName;

    public static SortDialogFragment newInstance(String title, boolean inSearch, int numFavs, boolean showFavorites, int displayName) {
        SortDialogFragment frag = new SortDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("numFavs", numFavs);
        args.putBoolean("inSearch", inSearch);
        args.putBoolean("showFavorites", showFavorites);
        args.putInt("displayName", displayName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            numFavs = savedInstanceState.getInt("numFavs");
            title = savedInstanceState.getString("title");
            inSearch = savedInstanceState.getBoolean("inSearch");
            showFavorites = savedInstanceState.getBoolean("showFavorites");
            displayName = savedInstanceState.getInt("displayName");
        } else {
            numFavs = getArguments().getInt("numFavs");
            title = getArguments().getString("title");
            inSearch = getArguments().getBoolean("inSearch");
            showFavorites = getArguments().getBoolean("showFavorites");
            displayName = getArguments().getInt("displayName");
        }

        int favsIndex = -1;
        // With favorites and a displayName above 2, no item starts checked (-1). Otherwise
        // displayName is the checked index; for example, 1 checks Order by Organ.
        int selectedIndex = (numFavs > 0) && (displayName > 2) ? favsIndex : displayName;
        int itemCount = 0;
        CharSequence[] sortArray = null;

        if (inSearch) {
            // Both branches start from the same base: 0 items for sections 1 and 3, and 2 sort
            // orders otherwise.
            itemCount = (MainFragment2.defaultSection == 1) ||
                    (MainFragment2.defaultSection == 3) ? 0 : 2;
        } else {
            itemCount = (MainFragment2.defaultSection == 1) ||
                    (MainFragment2.defaultSection == 3) ? 0 : 2;
            // Adds one extra slot for the favorites toggle.
            if ((numFavs > 0) && !MainFragment2.searchEnabled) {
                itemCount++;
            }
        }
        // Sections 1 and 3 start without a checked item
        if ((MainFragment2.defaultSection == 1) || (MainFragment2.defaultSection == 3)) {
            selectedIndex = -1;
        }

        // With itemCount 0, sortArray stays null.
        if (itemCount > 0) {
            sortArray = new CharSequence[itemCount];
            if (inSearch) {
                if ((MainFragment2.defaultSection != 1) && (MainFragment2.defaultSection != 3)) {
                    sortArray[0] = "Alphabetical Order";
                    sortArray[1] = "Order by Organ";
                }
            } else {
                if ((MainFragment2.defaultSection == 1) || (MainFragment2.defaultSection == 3)) {
                    // The toggle label names the view to switch to: "All" while favorites are
                    // shown, "Favorites" otherwise.
                    sortArray[0] = (showFavorites ? "All" : "Favorites");
                } else {
                    sortArray[0] = "Alphabetical Order";
                    sortArray[1] = "Order by Organ";
                    // Slot 2 exists only when the extra toggle slot was counted, so the same
                    // condition guards it.
                    if ((numFavs > 0) && !MainFragment2.searchEnabled) {
                        sortArray[2] = (showFavorites ? "All" : "Favorites");
                    }
                }
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(sortArray, selectedIndex, new ChoiceClickListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves every field that onCreateDialog reads, under the same keys, so a recreated dialog
        // rebuilds the same list.
        if (savedInstanceState != null) {
            savedInstanceState.putInt("numFavs", numFavs);
            savedInstanceState.putString("title", title);
            savedInstanceState.putBoolean("inSearch", inSearch);
            savedInstanceState.putBoolean("showFavorites", showFavorites);
            savedInstanceState.putInt("displayName", displayName);
        }
    }
}
