/*
 * Click listener that forwards each click on its view to the fragment's handleActionG method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonGClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonGClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.handleActionG();
	  }
	}
