/*
 * Forwards each click to showPointSearchDialog on the MainFragment2 given at construction; it
 * holds no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class PointSearchDialogClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    PointSearchDialogClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.showPointSearchDialog(); }
}
