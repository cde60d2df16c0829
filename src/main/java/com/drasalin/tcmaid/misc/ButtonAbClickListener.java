/*
 * Click listener that forwards each click on its view to the fragment's openActionAb method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonAbClickListener implements View.OnClickListener {
  final SettingsFragment fragment;

  ButtonAbClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.openActionAb();
  }
}
