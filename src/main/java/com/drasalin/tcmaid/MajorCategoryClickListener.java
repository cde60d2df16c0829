/*
 * Opens the major-category formula list using the same steps as CategoryFormulasClickListener,
 * with the same selection slot 8 and the same two fragments and tags. It sets listOffset 2 instead
 * of 1 and stores a distinct major-category query in formulaUsage instead of null. That query is
 * narrowed to the formula set chosen in the settings.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;

class MajorCategoryClickListener implements View.OnClickListener {
	final MainFragment2 activity;

	MajorCategoryClickListener(MainFragment2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String labelString = this.activity.getString(R.string.majorcatformulas);
		if (this.activity.appSettings.isCaleFormulas()) {
			labelString = this.activity.getString(R.string.majorcatformulas_cale);
		} else if (this.activity.appSettings.isNccaomFormulas()) {
			labelString = this.activity.getString(R.string.majorcatformulas_nccaom);
		}
		MainFragment2.navigationStack.addFirst(labelString);
		MainFragment2.currentLabel = labelString;
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 2;
		// The filter follows the label's priority: CALE adds main.formulas.req_state_board=1,
		// otherwise NCCAOM adds main.formulas.nccaom_req=1, and with neither the query is built
		// with an empty clause.
		MainFragment2.formulaUsage = FormulaQueries.buildDistinctMajorCategoriesQuery(
				(this.activity.appSettings.isCaleFormulas()
						? " AND main.formulas.req_state_board=1 "
						: (this.activity.appSettings.isNccaomFormulas()
						? " AND main.formulas.nccaom_req=1 "
						: "")));
		MainFragment2.formulaSource = null;
		// Pushed only after listOffset, formulaUsage and formulaSource hold their new values.
		SelectionStackHelper.pushSelectionArguments(8);

		this.activity.hasResults = this.activity.appSettings.isLinearLayout();

		this.activity.initDatabaseManager();
		FragmentManager fm = this.activity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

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
