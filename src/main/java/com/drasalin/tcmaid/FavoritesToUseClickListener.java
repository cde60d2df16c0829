/*
 * Forwards each click to openFavoritesToUse on the MainFragment2 given at construction and keeps
 * no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class FavoritesToUseClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FavoritesToUseClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openFavoritesToUse(); }
}
