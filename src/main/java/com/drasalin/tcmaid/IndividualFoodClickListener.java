/*
 * Opens the individual foods list on click. It pushes the individual-food title onto
 * navigationStack and clears the selection arguments for 65536. It sets currentTitle to that same
 * string and nulls acupunctureNotes and acupunctureName, then pushes the arguments for the same
 * value. The copied linear-layout preference picks which nutrition fragment replaces base_layout.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearTcmNutritionFragment;
import com.drasalin.tcmaid.search3.NutritionListFragment;

class IndividualFoodClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    IndividualFoodClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.individualfood));
        SelectionStackHelper.clearSelectionArguments(65536);
        MainFragment2.currentTitle = fragment.getActivity().getString(R.string.individualfood);
        MainFragment2.acupunctureNotes = null;
        MainFragment2.acupunctureName = null;
        SelectionStackHelper.pushSelectionArguments(65536);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout on gives LinearTcmNutritionFragment tagged "TcmNutritionLinearList"; off
        // gives NutritionListFragment tagged "TcmNutritionList".
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearTcmNutritionFragment();
        } else {
            fragment.currentFragment = new NutritionListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults
                ? "TcmNutritionLinearList" : "TcmNutritionList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
