/*
 * Opens the list of formula sources on click. Between the clear and the push of selection
 * arguments for 8, it sets listOffset to 3, stores FormulaQueries.selectOriginList in formulaUsage
 * and nulls formulaSource. It shares its fragment pair and tags with the authors and
 * pinyin-sources listeners, which use offsets 5 and 4.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;

class FormulaSourcesClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FormulaSourcesClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst("Formula Sources");
        SelectionStackHelper.clearSelectionArguments(8);
        MainFragment2.listOffset = 3;
        // Here formulaUsage holds a built query, while the individual-formulas listener leaves it
        // null.
        MainFragment2.formulaUsage = FormulaQueries.selectOriginList();
        MainFragment2.formulaSource = null;
        SelectionStackHelper.pushSelectionArguments(8);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        if (fragment.hasResults) {
            fragment.currentFragment = new CategoryFragment();
        } else {
            fragment.currentFragment = new FormulaCategoryListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "FormulaCategoryLinearList" : "FormulaCategoryList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
