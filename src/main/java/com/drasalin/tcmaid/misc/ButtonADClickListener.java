/*
 * Click listener that forwards each click on its view to the fragment's openActionAD method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonADClickListener implements View.OnClickListener {
  final SettingsFragment fragment;

  ButtonADClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.openActionAD();
  }
}
