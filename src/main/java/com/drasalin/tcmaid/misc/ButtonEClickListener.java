/*
 * Click listener that forwards each click on its view to the fragment's handleActionE method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonEClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonEClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.handleActionE();
	  }
	}
