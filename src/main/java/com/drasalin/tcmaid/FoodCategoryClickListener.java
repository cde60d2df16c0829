/*
 * Opens the food category list on click. It pushes the category-food title onto navigationStack
 * and clears the selection arguments for 65536. It sets currentTitle to the same string and nulls
 * acupunctureNotes and acupunctureName, then pushes the arguments for that same value. The
 * linear-layout preference, copied into hasResults, decides which nutrition fragment replaces
 * base_layout.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.NutritionCategoryFragment;
import com.drasalin.tcmaid.search3.NutritionAlphabetFragment;

class FoodCategoryClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    FoodCategoryClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.categoryfood));
        SelectionStackHelper.clearSelectionArguments(65536);
        MainFragment2.currentTitle = fragment.getActivity().getString(R.string.categoryfood);
        MainFragment2.acupunctureNotes = null;
        MainFragment2.acupunctureName = null;
        SelectionStackHelper.pushSelectionArguments(65536);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout on gives NutritionCategoryFragment tagged
        // "TcmNutritionCategoryLinearList"; off gives NutritionAlphabetFragment tagged
        // "TcmNutritionCategoryList".
        if (fragment.hasResults) {
            fragment.currentFragment = new NutritionCategoryFragment();
        } else {
            fragment.currentFragment = new NutritionAlphabetFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults
                ? "TcmNutritionCategoryLinearList" : "TcmNutritionCategoryList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
