/*
 * Opens the Four Levels diagnosis list on click. It first clears MainFragment2's cached values,
 * then clears the selection arguments for 4. Before pushing them again, it sets a selection
 * string, its argument, defaultSection and a query built by ZangfuPathologyQueries, all using the
 * value 1. The Residual Pathogenic listener repeats these steps with 3 and opens the same fragment
 * pair.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;

class FourLevelsClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FourLevelsClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.clearCachedValues();
        MainFragment2.navigationStack.addFirst("Four Levels");
        SelectionStackHelper.clearSelectionArguments(4);
        // "pathtype=?" carries one ? placeholder, paired with the one-element primaryTitles array
        // holding "1".
        MainFragment2.primaryTitle = "pathtype=?";
        MainFragment2.primaryTitles = new String[]{Integer.toString(1)};
        MainFragment2.defaultSection = 1;
        // The query is built from the host fragment's database and settings for value 1 and kept
        // in herbLatin.
        MainFragment2.herbLatin = ZangfuPathologyQueries.buildListQuery(1, fragment.database, fragment.appSettings);
        MainFragment2.selectedTitle = "Four Levels";
        SelectionStackHelper.pushSelectionArguments(4);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout shows DiagnosisLinearListFragment ("DiagnosisLinearList"); otherwise it
        // shows DiagnosisListFragment ("DiagnosisList").
        if (fragment.hasResults) {
            fragment.currentFragment = new DiagnosisLinearListFragment();
        } else {
            fragment.currentFragment = new DiagnosisListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "DiagnosisLinearList" : "DiagnosisList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
