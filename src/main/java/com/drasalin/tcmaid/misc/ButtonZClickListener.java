/*
 * Click listener that forwards each click on its view to the fragment's openActionZ method,
 * ignoring which view it was.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ButtonZClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ButtonZClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.openActionZ();
	  }
	}
