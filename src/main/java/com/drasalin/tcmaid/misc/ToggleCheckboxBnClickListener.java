/*
 * Click listener that inverts the fragment's checkboxBn and only then calls refreshBn, so the
 * refresh sees the new checked state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ToggleCheckboxBnClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ToggleCheckboxBnClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
  		fragment.checkboxBn.setChecked(!fragment.checkboxBn.isChecked());
  		fragment.refreshBn();
	  }
	}
