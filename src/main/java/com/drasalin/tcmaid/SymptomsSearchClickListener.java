/*
 * Forwards each click to showSymptomsSearch on the MainFragment2 given at construction; it holds
 * no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class SymptomsSearchClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    SymptomsSearchClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.showSymptomsSearch(); }
}
