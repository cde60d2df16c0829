/*
 * Click listener that forwards each click on its view to the fragment's openActionW method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonWClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonWClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.openActionW();
	  }
	}
