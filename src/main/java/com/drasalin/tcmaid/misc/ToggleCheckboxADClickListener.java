/*
 * Click listener that inverts the fragment's checkboxAD and only then calls refreshSettings, so
 * the refresh sees the new checked state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ToggleCheckboxADClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ToggleCheckboxADClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
  		fragment.checkboxAD.setChecked(!fragment.checkboxAD.isChecked());
  		fragment.refreshSettings();
	  }
	}
