/*
 * Click listener that inverts the fragment's checkboxBo and only then calls refreshBo, so the
 * refresh sees the new checked state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ToggleCheckboxBoClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ToggleCheckboxBoClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
  		fragment.checkboxBo.setChecked(!fragment.checkboxBo.isChecked());
  		fragment.refreshBo();
	  }
	}
