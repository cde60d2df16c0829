/*
 * Opens the list of formula authors on click. Between clearing and pushing the selection arguments
 * for 8, it sets listOffset to 5, fills formulaUsage from FormulaQueries.selectAuthorList and
 * nulls formulaSource. The two formula-sources listeners use the same fragments and tags. They
 * differ only in the navigation title, listOffset and the query stored in formulaUsage.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;

class FormulaAuthorsClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FormulaAuthorsClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst("Formula Authors");
        SelectionStackHelper.clearSelectionArguments(8);
        MainFragment2.listOffset = 5;
        MainFragment2.formulaUsage = FormulaQueries.selectAuthorList();
        MainFragment2.formulaSource = null;
        SelectionStackHelper.pushSelectionArguments(8);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout selects CategoryFragment ("FormulaCategoryLinearList"); otherwise it
        // selects FormulaCategoryListFragment ("FormulaCategoryList").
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
