/*
 * Click listener that forwards each click on its view to the fragment's openActionX method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonXClickListener implements View.OnClickListener {
  final SettingsFragment fragment;

  ButtonXClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.openActionX();
  }
}
