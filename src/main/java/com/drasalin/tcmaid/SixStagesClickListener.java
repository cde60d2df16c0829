/*
 * Opens the Six Stages list on click. It pushes "Six Stages" onto navigationStack and clears the
 * selection arguments for 1024. It sets sixStagesTitle to the same text and pushes the arguments
 * for that value. It then copies the linear-layout preference into hasResults and commits the
 * chosen fragment to base_layout with a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearSixStagesFragment;
import com.drasalin.tcmaid.search3.ResultsFragment;

class SixStagesClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    SixStagesClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst("Six Stages");
        SelectionStackHelper.clearSelectionArguments(1024);
        MainFragment2.sixStagesTitle = "Six Stages";
        SelectionStackHelper.pushSelectionArguments(1024);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout gives LinearSixStagesFragment tagged "SixStagesLinearList"; otherwise
        // ResultsFragment tagged "SixStagesList".
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearSixStagesFragment();
        } else {
            fragment.currentFragment = new ResultsFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "SixStagesLinearList" : "SixStagesList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
