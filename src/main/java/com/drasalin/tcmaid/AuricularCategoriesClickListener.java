/*
 * Opens the auricular categories screen when its view is clicked. The handler pushes a title onto
 * MainFragment2's static navigationStack, clears and then pushes selection arguments with the
 * value 1, and copies the linear-layout preference into the host fragment's hasResults. It then
 * resets the main view and swaps a new fragment into base_layout through a back-stacked
 * transaction.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryListFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment;

class AuricularCategoriesClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    AuricularCategoriesClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.auricularcategories));
        SelectionStackHelper.clearSelectionArguments(1);
        SelectionStackHelper.pushSelectionArguments(1);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout on gives CategoryListFragment tagged "AuricularCategoryLinearList"; off
        // gives AuricularListFragment tagged "AuricularCategoryList".
        if (fragment.hasResults) {
            fragment.currentFragment = new CategoryListFragment();
        } else {
            fragment.currentFragment = new AuricularListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "AuricularCategoryLinearList" : "AuricularCategoryList");
        // The back-stack entry lets Back undo this replace and bring back the previous content of
        // base_layout.
        ft.addToBackStack(null);
        ft.commit();
    }
}
