/*
 * Forwards each click to toggleSearchMode on the MainFragment2 given at construction; it holds no
 * other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class ToggleSearchModeClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    ToggleSearchModeClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.toggleSearchMode(); }
}
