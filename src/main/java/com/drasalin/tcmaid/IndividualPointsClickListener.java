/*
 * Opens the individual points list on click. Between the clear and the push of selection arguments
 * for 128, it sets meridianMode false and individualMode true and nulls pointsQuery. The category
 * and meridian listeners use the same value 128 but set individualMode false and always open
 * BaseFragment. Here the linear-layout preference chooses between two fragments.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;

class IndividualPointsClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    IndividualPointsClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.individualpoints));
        SelectionStackHelper.clearSelectionArguments(128);
        MainFragment2.meridianMode = false;
        MainFragment2.individualMode = true;
        MainFragment2.pointsQuery = null;
        SelectionStackHelper.pushSelectionArguments(128);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout gives LinearPointsFragment ("PointsLinearList"); otherwise
        // PointsListFragment ("PointsList").
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearPointsFragment();
        } else {
            fragment.currentFragment = new PointsListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "PointsLinearList" : "PointsList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
