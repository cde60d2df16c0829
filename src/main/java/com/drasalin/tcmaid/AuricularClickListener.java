/*
 * Opens the auricular list on click, with the same steps as the categories listener. It pushes a
 * title onto navigationStack and clears and pushes selection arguments with 1. It then picks a
 * fragment from the linear-layout preference and commits it with a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.AuricularLinearFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment2;

class AuricularClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    AuricularClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.auricular));
        SelectionStackHelper.clearSelectionArguments(1);
        SelectionStackHelper.pushSelectionArguments(1);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        if (fragment.hasResults) {
            fragment.currentFragment = new AuricularLinearFragment();
        } else {
            fragment.currentFragment = new AuricularListFragment2();
        }
        // The tag differs per variant, "AuricularLinearList" or "AuricularList", so a later lookup
        // by tag can tell which layout is showing.
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "AuricularLinearList" : "AuricularList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
