/*
 * Forwards each click to openPoints on the MainFragment2 given at construction, adding nothing
 * else.
 */
package com.drasalin.tcmaid;

import android.view.View;

class OpenPointsClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    OpenPointsClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openPoints(); }
}
