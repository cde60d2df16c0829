/*
 * Forwards each click to openPreviousSearch on the MainFragment2 given at construction; it holds
 * no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class PreviousSearchClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    PreviousSearchClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openPreviousSearch(); }
}
