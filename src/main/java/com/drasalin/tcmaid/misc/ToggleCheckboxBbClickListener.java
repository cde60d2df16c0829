/*
 * Click listener that inverts the fragment's checkboxBb and only then calls refreshBb, so the
 * refresh sees the new checked state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class ToggleCheckboxBbClickListener implements View.OnClickListener {
	  final SettingsFragment fragment;

	  ToggleCheckboxBbClickListener(SettingsFragment fragment) {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View v) {
	    fragment.checkboxBb.setChecked(!fragment.checkboxBb.isChecked());
	    fragment.refreshBb();
	  }
	}
