/*
 * Click listener that forwards each click on its view to the fragment's openActionV method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonVClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonVClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.openActionV();
	  }
	}
