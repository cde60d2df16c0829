/*
 * Click listener that forwards each click on its view to the fragment's openActionY method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonYClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonYClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.openActionY();
	  }
	}
