/*
 * Shows a single-choice list of display options and sends the chosen index to
 * SortOrderClickListener. Its five settings come from newInstance's arguments on first creation
 * and from saved state afterwards. Which entries appear, and at which index, depends on inSearch,
 * MainFragment2.defaultSection, numFavs, MainFragment2.searchEnabled and showFavorites. Because of
 * that, the index the listener receives means different things in different layouts.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.MainFragment2;

public class SortOrderDialog extends DialogFragment
{
    int numFavs;
    String title;
    boolean inSearch;
    boolean showFavorites;
    int displayName;

    public static SortOrderDialog newInstance(String title, boolean inSearch, int numFavs, boolean showFavorites, int displayName)
    {
        Bundle bundle = new Bundle();

        SortOrderDialog sortOrderDialog = new SortOrderDialog();

        bundle.putString("title", title);
        bundle.putInt("numFavs", numFavs);
        bundle.putBoolean("inSearch", inSearch);
        bundle.putBoolean("showFavorites", showFavorites);
        bundle.putInt("displayName", displayName);

        sortOrderDialog.setArguments(bundle);

        return sortOrderDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        CharSequence[] tempInt = null;
        AlertDialog alertDialog = null;
        int getItem = -1;

        if (savedInstanceState != null)
        {
            numFavs = savedInstanceState.getInt("numFavs");
            title = savedInstanceState.getString("title");
            inSearch = savedInstanceState.getBoolean("inSearch");
            showFavorites = savedInstanceState.getBoolean("showFavorites");
            this.displayName = savedInstanceState.getInt("displayName");
        }
        else
        {
            numFavs = getArguments().getInt("numFavs");
            title = getArguments().getString("title");
            inSearch = getArguments().getBoolean("inSearch");
            showFavorites = getArguments().getBoolean("showFavorites");
            this.displayName = getArguments().getInt("displayName");
        }

        // displayName preselects an entry, unless favorites exist and displayName is above 2. For
        // example, displayName 3 with numFavs 2 gives -1, so nothing is checked.
        int orderItem = this.displayName;
        if ((numFavs > 0) && (this.displayName > 2)) {
            orderItem = -1;
        }

        // Counts entries: two order entries when defaultSection is neither 1 nor 3, plus one
        // favorites toggle outside search when numFavs > 0 and search is off. For example,
        // defaultSection 0 with 4 favorites gives 3 entries, while defaultSection 1 gives only the
        // toggle.
        int i = 0;
        if (!inSearch)
        {
            if ((MainFragment2.defaultSection != 1) && (MainFragment2.defaultSection != 3))
            {
                i += 2;
                // A preselection is set only when the order entries are shown, so the lone toggle
                // is never pre-checked.
                getItem = orderItem;
            }

            if ((this.numFavs > 0) && (!MainFragment2.searchEnabled)) {
                i++;
            }

        }
        else if ((MainFragment2.defaultSection != 1) && (MainFragment2.defaultSection != 3))
        {
            i += 2;
            getItem = orderItem;
        }

        // With zero entries, tempInt stays null and the dialog shows only its title.
        if (i > 0)
        {
            tempInt = new CharSequence[i];

            if (!inSearch)
            {
                if ((MainFragment2.defaultSection != 1) && (MainFragment2.defaultSection != 3))
                {
                    tempInt[(0 + 0)] = "Alphabetical Order";
                    tempInt[(0 + 1)] = "Order by Organ";

                    if ((numFavs > 0) && (!MainFragment2.searchEnabled)) {
                        // The toggle reads "Favorites" while all items are listed and "All" while
                        // only favorites are listed.
                        if (!this.showFavorites) {
                            tempInt[(0 + 2)] = "Favorites";
                        } else {
                            tempInt[(0 + 2)] = "All";
                        }
                    }
                }
                else if (!this.showFavorites) {
                    // With the order entries hidden, the toggle moves to index 0.
                    tempInt[(0 + 0)] = "Favorites";
                } else {
                    tempInt[(0 + 0)] = "All";
                }
            } else if ((MainFragment2.defaultSection != 1) && (MainFragment2.defaultSection != 3))
            {
                tempInt[(0 + 0)] = "Alphabetical Order";
                tempInt[(0 + 1)] = "Order by Organ";
            }

        }

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setSingleChoiceItems(tempInt, getItem, new SortOrderClickListener(this))
                .create();
        return alertDialog;
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Saves the same five values that onCreateDialog reads back.
            outState.putInt("numFavs", numFavs);
            outState.putString("title", title);
            outState.putBoolean("inSearch", inSearch);
            outState.putBoolean("showFavorites", showFavorites);
            outState.putInt("displayName", displayName);
        }
    }
}
