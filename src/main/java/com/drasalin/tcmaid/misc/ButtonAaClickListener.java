/*
 * Click listener that forwards each click on its view to the fragment's openActionAa method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonAaClickListener implements View.OnClickListener {
  final SettingsFragment fragment;

  ButtonAaClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.openActionAa();
  }
}
