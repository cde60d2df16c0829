/*
 * Forwards each click to toggleFieldDisplay on the MainFragment2 given at construction; it holds
 * no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class ToggleFieldDisplayClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    ToggleFieldDisplayClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.toggleFieldDisplay(); }
}
