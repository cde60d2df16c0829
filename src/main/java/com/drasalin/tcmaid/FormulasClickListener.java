/*
 * Opens the individual formulas list on click. A title is chosen from the book-version settings
 * and used for both navigationStack and currentTitle. Between the clear and the push of selection
 * arguments for 8, listOffset is reset to 0 and both formulaSource and formulaUsage are nulled;
 * the author and source listeners fill formulaUsage instead. The linear-layout preference picks
 * the fragment.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;

class FormulasClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FormulasClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Set title based on book version
        String formulasTitle = fragment.getString(R.string.individualformulas);
        // isCaleVersion is checked first, so if both checks were true the _cale title would win.
        // With neither true, the plain individualformulas string stays.
        if (fragment.appSettings.isCaleVersion()) {
            formulasTitle = fragment.getString(R.string.individualformulas_cale);
        } else if (fragment.appSettings.isNccaomVersion()) {
            formulasTitle = fragment.getString(R.string.individualformulas_nccaom);
        }

        MainFragment2.navigationStack.addFirst(formulasTitle);
        MainFragment2.currentTitle = formulasTitle;
        SelectionStackHelper.clearSelectionArguments(8);
        MainFragment2.listOffset = 0;
        MainFragment2.formulaSource = null;
        MainFragment2.formulaUsage = null;
        SelectionStackHelper.pushSelectionArguments(8);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout gives FormulasLinearFragment tagged "FormulasLinearList"; otherwise
        // FormulasListFragment tagged "FormulasList".
        if (fragment.hasResults) {
            fragment.currentFragment = new FormulasLinearFragment();
        } else {
            fragment.currentFragment = new FormulasListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "FormulasLinearList" : "FormulasList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
