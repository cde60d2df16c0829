/*
 * Click listener that inverts the fragment's checkboxBm and only then calls refreshBm, so the
 * refresh sees the new state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ToggleCheckboxBmClickListener implements View.OnClickListener {
  final SettingsFragment fragment;

  ToggleCheckboxBmClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.checkboxBm.setChecked(!fragment.checkboxBm.isChecked());
    fragment.refreshBm();
  }
}
