/*
 * Opens the formula category list. It picks a heading for the CALE or NCCAOM formula setting and
 * pushes it as a new navigation level in MainFragment2's static state. It then resets the formula
 * filters for selection slot 8 and replaces base_layout with a linear or list category fragment on
 * the back stack.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;

class CategoryFormulasClickListener implements View.OnClickListener {
	final MainFragment2 activity;

	CategoryFormulasClickListener(MainFragment2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// CALE is tested before NCCAOM, so the CALE label wins when both are on; with neither, the
		// default string stays.
		String labelString = this.activity.getString(R.string.categoryformulas);
		if (this.activity.appSettings.isCaleFormulas()) {
			labelString = this.activity.getString(R.string.categoryformulas_cale);
		} else if (this.activity.appSettings.isNccaomFormulas()) {
			labelString = this.activity.getString(R.string.categoryformulas_nccaom);
		}
		MainFragment2.navigationStack.addFirst(labelString);
		MainFragment2.currentLabel = labelString;
		// Slot 8 is cleared first and pushed only after listOffset, formulaSource and formulaUsage
		// are set to their new values.
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 1;
		MainFragment2.formulaSource = null;
		MainFragment2.formulaUsage = null;
		SelectionStackHelper.pushSelectionArguments(8);

		this.activity.hasResults = this.activity.appSettings.isLinearLayout();

		this.activity.initDatabaseManager();
		FragmentManager fm = this.activity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// A linear layout gives CategoryFragment tagged FormulaCategoryLinearList; otherwise
		// FormulaCategoryListFragment tagged FormulaCategoryList.
		if (this.activity.hasResults) {
			this.activity.currentFragment = new CategoryFragment();
		} else {
			this.activity.currentFragment = new FormulaCategoryListFragment();
		}

		transaction.replace(R.id.base_layout, this.activity.currentFragment,
				(this.activity.hasResults ? "FormulaCategoryLinearList" : "FormulaCategoryList"));
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
