/*
 * Click listener that forwards each click on its view to the fragment's openActionAf method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonAfClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonAfClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.openActionAf();
	  }
	}
