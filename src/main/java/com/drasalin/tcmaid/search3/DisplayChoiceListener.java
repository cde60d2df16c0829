/*
 * Passes the index picked in FavoritesDisplayDialog's single-choice list to
 * HerbListFragment.pendingFragment.applySort, then removes the dialog.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DisplayChoiceListener implements DialogInterface.OnClickListener {
    final FavoritesDisplayDialog owner;

    DisplayChoiceListener(FavoritesDisplayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int itemSelected) {
        try {
            // Indexes 0 to 5 are display modes, and 6 is the favorites toggle when that row is
            // shown.
            HerbListFragment.pendingFragment.applySort(itemSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
