package com.drasalin.tcmaid;

import android.view.View;

/**
 * Forwards every click to openSettings on the owning fragment.
 */
class SettingsClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    SettingsClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openSettings(); }
}
