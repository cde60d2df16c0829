package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.drasalin.tcmaid.MainFragment2;

/**
 * Offers a single choice that switches between showing favorites only and showing all items.
 */
public class FavoritesChoiceDialog extends androidx.fragment.app.DialogFragment {
  int numFavs;
  String title;
  boolean showFavorites;

  /**
   * Factory method for constructing new Dialog.
   */
  public static FavoritesChoiceDialog newInstance(String title, int numFavs, boolean favs) {
    FavoritesChoiceDialog dialog = new FavoritesChoiceDialog();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("numFavs", numFavs);
    args.putBoolean("showFavorites", favs);
    dialog.setArguments(args); // Save args across screen rotations
    return dialog;
  }

  /**
   * Creates a new AlertDialog to choose Favorites Only vs. All
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    /*
     * Initialize our member variables
     */
    if (savedInstanceState != null) { // Recall from saved instance state
      numFavs = savedInstanceState.getInt("numFavs");
      title = savedInstanceState.getString("title");
      showFavorites = savedInstanceState.getBoolean("showFavorites");
    } else { // Recall from arguments (re-)supplied at Dialog creation
      numFavs = getArguments().getInt("numFavs");
      title = getArguments().getString("title");
      showFavorites = getArguments().getBoolean("showFavorites");
    }

    // Create the CharSequence for setSingleChoiceItems()
    final int size = numFavs > 0 && !MainFragment2.searchEnabled ? 1 : 0;
    final CharSequence[] items = new CharSequence[size];
    if (numFavs > 0&& !MainFragment2.searchEnabled) {
      // The item offers the opposite of the current mode: "All" while favorites are shown,
      // "Favorites" otherwise.
      items[0] = showFavorites ? "All" : "Favorites";
    }
    // A checked index of -1 leaves nothing preselected, so any tap on the single item reports
    // index 0.
    return new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setSingleChoiceItems(items, -1,
                    new FavoritesChoiceListener(this))
            .create();
  }

  /**
   * Saves the dialog's values so they can be restored in onCreateDialog().
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Keys must match those read in onCreateDialog.
    if (outState != null) {
      /*
       * Save our data
       */
      outState.putInt("numFavs", numFavs);
      outState.putString("title", title);
      outState.putBoolean("showFavorites", showFavorites);
    }
  } // onSaveInstanceState()
}
