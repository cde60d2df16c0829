/*
 * Forwards each click to showSpecificFieldSearch on the MainFragment2 given at construction; it
 * holds no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class SpecificFieldSearchClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    SpecificFieldSearchClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.showSpecificFieldSearch(); }
}
