/*
 * Opens the scalp list on click. It pushes the scalp title onto navigationStack and clears and
 * pushes selection arguments for 524288, setting no other fields in between. It then copies the
 * linear-layout preference into hasResults, resets the main view and commits one of two
 * ScalpListFragment classes with a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search3.ScalpListFragment;

class ScalpClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    ScalpClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.scalp));
        SelectionStackHelper.clearSelectionArguments(524288);
        SelectionStackHelper.pushSelectionArguments(524288);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        if (fragment.hasResults) {
            // This name is written out in full because the search3 class of the same simple name
            // is the one imported; its tag is "ScalpLinearList".
            fragment.currentFragment = new com.drasalin.tcmaid.search2.ScalpListFragment();
        } else {
            fragment.currentFragment = new ScalpListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "ScalpLinearList" : "ScalpList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
