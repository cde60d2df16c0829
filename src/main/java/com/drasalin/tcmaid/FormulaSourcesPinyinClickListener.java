/*
 * Opens the pinyin list of formula sources on click. Between the clear and the push of selection
 * arguments for 8, it sets listOffset to 4, stores FormulaQueries.selectTitleList in formulaUsage
 * and nulls formulaSource. It shares its fragment pair and tags with the authors and sources
 * listeners, which use offsets 5 and 3.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;

class FormulaSourcesPinyinClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FormulaSourcesPinyinClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst("Formula Sources (Pinyin)");
        SelectionStackHelper.clearSelectionArguments(8);
        MainFragment2.listOffset = 4;
        MainFragment2.formulaUsage = FormulaQueries.selectTitleList();
        MainFragment2.formulaSource = null;
        SelectionStackHelper.pushSelectionArguments(8);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout shows CategoryFragment under "FormulaCategoryLinearList"; otherwise it
        // shows FormulaCategoryListFragment under "FormulaCategoryList".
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
