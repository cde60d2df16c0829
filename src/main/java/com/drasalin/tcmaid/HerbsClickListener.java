/*
 * Opens the individual-herb list. It picks the heading for the CALE or NCCAOM herb setting and
 * pushes it as a new navigation level. It resets MainFragment2's state for selection slot 32 with
 * listOffset 0 and no patient treatment or complaint, then replaces base_layout with a linear or
 * list herb fragment on the back stack.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

class HerbsClickListener implements View.OnClickListener {
	final MainFragment2 activity;
	
	HerbsClickListener(MainFragment2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		String labelString = this.activity.getString(R.string.individualherbs);
		// CALE is tested before NCCAOM, so it wins when both are on.
		if (this.activity.appSettings.isCaleHerbs()) {
			labelString = this.activity.getString(R.string.individualherbs_cale);
		} else if (this.activity.appSettings.isNccaomHerbs()) {
			labelString = this.activity.getString(R.string.individualherbs_nccaom);
		}
		MainFragment2.navigationStack.addFirst(labelString);
		MainFragment2.currentLabel = labelString;
		SelectionStackHelper.clearSelectionArguments(32);
		MainFragment2.listOffset = 0;
		MainFragment2.patientTreatment = null;
		MainFragment2.patientComplaint = null;
		SelectionStackHelper.pushSelectionArguments(32);

		this.activity.hasResults = this.activity.appSettings.isLinearLayout();

		this.activity.initDatabaseManager();
		FragmentManager fm = this.activity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// A linear layout gives HerbLinearFragment tagged HerbLinearList; otherwise
		// HerbListFragment tagged HerbList.
		if (this.activity.hasResults) {
			this.activity.currentFragment = new HerbLinearFragment();
		} else {
			this.activity.currentFragment = new HerbListFragment();
		}

		transaction.replace(R.id.base_layout, this.activity.currentFragment,
			  (this.activity.hasResults ? "HerbLinearList" : "HerbList"));
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
