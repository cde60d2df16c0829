/*
 * Forwards each click to toggleFavorites on the MainFragment2 given at construction; it holds no
 * other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class ToggleFavoritesClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    ToggleFavoritesClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.toggleFavorites(); }
}
