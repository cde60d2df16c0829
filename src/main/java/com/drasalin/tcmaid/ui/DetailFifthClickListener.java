/*
 * Click handler that forwards every tap to the owning TungDetailFragment's toggleFavorite method
 * and ignores the tapped view.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class DetailFifthClickListener implements View.OnClickListener {
    final TungDetailFragment owner;
    DetailFifthClickListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(View v) {
        owner.toggleFavorite();
        }
    }
