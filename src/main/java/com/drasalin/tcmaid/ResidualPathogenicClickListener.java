/*
 * Opens the Residual Pathogenic diagnosis list on click. It first clears MainFragment2's cached
 * values, then clears the selection arguments for 4. Before pushing them again, it sets a
 * selection string, its argument, defaultSection and a ZangfuPathologyQueries query, all using the
 * value 3. The Four Levels listener follows the same steps with 1 and opens the same fragment
 * pair.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;

class ResidualPathogenicClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    ResidualPathogenicClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.clearCachedValues();
        MainFragment2.navigationStack.addFirst("Residual Pathogenic");
        SelectionStackHelper.clearSelectionArguments(4);
        MainFragment2.primaryTitle = "pathtype=?";
        // "pathtype=?" has one ? placeholder, matched by the one-element argument array holding
        // "3".
        MainFragment2.primaryTitles = new String[]{Integer.toString(3)};
        MainFragment2.defaultSection = 3;
        // The query is built from the host fragment's database and settings for value 3 and stored
        // in herbCategory.
        MainFragment2.herbCategory = ZangfuPathologyQueries.buildListQuery(3, fragment.database, fragment.appSettings);
        MainFragment2.selectedTitle = "Residual Pathogenic";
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
