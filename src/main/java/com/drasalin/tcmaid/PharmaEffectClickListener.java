/*
 * Opens the herb-category list in its pharmacological-effect form. The click pushes the screen
 * title and loads the herb selection state with listOffset 2 and the pharmacology list SQL. It
 * then shows the linear or the standard list fragment chosen by the linear-lists setting, with a
 * back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.HerbCategoryLinearFragment;
import com.drasalin.tcmaid.search3.HerbCategoryListFragment;

class PharmaEffectClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    PharmaEffectClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.pharmaeffectherbs));
        // Flag 32 is also used by HerbCategoryClickListener, so both entries share one selection
        // slot and differ only in the values set next.
        SelectionStackHelper.clearSelectionArguments(32);
        MainFragment2.listOffset = 2;
        MainFragment2.parentScreenIdentifier = fragment.getActivity().getString(R.string.pharmaeffectherbs);
        // Unlike the plain category entry, which leaves this null, the list gets its rows from
        // this SQL.
        MainFragment2.patientTreatment = MateriaMedicaQueries.pharmacologyListSql();
        MainFragment2.patientComplaint = null;
        SelectionStackHelper.pushSelectionArguments(32);

        // The same setting picks both the fragment class and its tag below.
        fragment.hasResults = fragment.appSettings.useLinearLists();

        fragment.initDatabaseManager();

        FragmentTransaction all = fragment.getFragmentManager().beginTransaction();

        // Pick the linear or the standard list
        if (fragment.hasResults) {
            fragment.currentFragment = new HerbCategoryLinearFragment();
        } else {
            fragment.currentFragment = new HerbCategoryListFragment();
        }
        // replace fragment in your activity
        all.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ? "HerbCategoryLinearList" : "HerbCategoryList");
        // Back returns to the previous screen instead of leaving it.
        all.addToBackStack(null);
        all.commit();
    }
}
