/*
 * Handles a click that opens the internal-organ pattern list. It resets cached state, records
 * navigation, and sets up a selection of pathtype 0 with its list query in static fields of
 * MainFragment2. It then replaces the base layout with either a linear or a grouped diagnosis list
 * fragment, chosen by the linear-list setting.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

class DiagnosisButtonListener implements View.OnClickListener
{
    MainFragment2 fragment;

    DiagnosisButtonListener(MainFragment2 f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        MainFragment2.clearCachedValues();

        MainFragment2.navigationStack.addFirst("Patterns by Internal Organs");
        SelectionStackHelper.clearSelectionArguments(4);

        // The clause and its argument pair up: the ? placeholder is bound to "0", matching the 0
        // passed to buildListQuery.
        MainFragment2.primaryTitle = "pathtype=?";
        MainFragment2.primaryTitles = new String[]{Integer.toString(0)};
        MainFragment2.defaultSection = 0;

        MainFragment2.herbPinyin = ZangfuPathologyQueries.buildListQuery(0, fragment.database, fragment.appSettings);

        MainFragment2.selectedTitle = "Patterns by Internal Organs";
        SelectionStackHelper.pushSelectionArguments(4);

        // hasResults holds the list-mode choice here, and that choice picks both the fragment
        // class and its tag below.
        fragment.hasResults = fragment.appSettings.isLinearListMode();

        fragment.initDatabaseManager();

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        if (fragment.hasResults)
        {
            fragment.currentFragment = new DiagnosisLinearListFragment();
        }
        else
        {
            fragment.currentFragment = new DiagnosisListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ? "DiagnosisLinearList" : "DiagnosisList" );
        ft.addToBackStack(null);
        ft.commit();
    }
}
