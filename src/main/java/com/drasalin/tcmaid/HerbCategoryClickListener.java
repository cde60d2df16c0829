/*
 * Opens the herb-category list. The click picks a screen title from the category-naming settings
 * and pushes it onto the navigation stack. It then resets the shared herb selection state and
 * replaces the base layout with the linear or the standard list fragment, keeping a back-stack
 * entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.HerbCategoryLinearFragment;
import com.drasalin.tcmaid.search3.HerbCategoryListFragment;

class HerbCategoryClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    HerbCategoryClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String ParentScreenIndentifier = fragment.getString(R.string.categoryherbs);

        // CALE naming wins over NCCAOM when both settings are on, because of the else-if.
        if (fragment.appSettings.useCaleHerbCategories() == true) {
            ParentScreenIndentifier = fragment.getString(R.string.categoryherbs_cale);
        } else if (fragment.appSettings.useNccaomHerbCategories() == true) {
            ParentScreenIndentifier = fragment.getString(R.string.categoryherbs_nccaom);
        }

        MainFragment2.navigationStack.addFirst(ParentScreenIndentifier);
        MainFragment2.parentScreenIdentifier = ParentScreenIndentifier;
        // Uses the same flag value 32 that PharmaEffectClickListener uses for the same list. The
        // fields are set between this clear and the push below.
        SelectionStackHelper.clearSelectionArguments(32);
        MainFragment2.listOffset = 1;
        // A null patientTreatment means the plain category list; PharmaEffectClickListener puts
        // the pharmacology SQL here instead.
        MainFragment2.patientTreatment = null;
        MainFragment2.patientComplaint = null;
        SelectionStackHelper.pushSelectionArguments(32);

        // hasResults doubles as the "linear lists" choice; the fragment class and the tag below
        // both follow it.
        fragment.hasResults = fragment.appSettings.useLinearLists();

        fragment.initDatabaseManager();

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

        // Pick the linear or the standard list
        if (fragment.hasResults) {
            fragment.currentFragment = new HerbCategoryLinearFragment();
        } else {
            fragment.currentFragment = new HerbCategoryListFragment();
        }
        // replace fragment in your activity
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ? "HerbCategoryLinearList" : "HerbCategoryList");
        // The back-stack entry lets Back return to the screen shown before this list.
        ft.addToBackStack(null);
        ft.commit();

    }
}
