/*
 * Opens the point categories area on click. It clears and pushes selection arguments for 128, with
 * meridianMode and individualMode both set to false in between. It then always shows a new
 * BaseFragment tagged "PointCategoryArea". There is no layout choice, and hasResults keeps
 * whatever value it had. The meridians listener differs only in its title and in setting
 * meridianMode true.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.search.BaseFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

class PointCategoriesClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    PointCategoriesClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.pointcategories));
        SelectionStackHelper.clearSelectionArguments(128);
        MainFragment2.meridianMode = false;
        MainFragment2.individualMode = false;
        SelectionStackHelper.pushSelectionArguments(128);
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // The same BaseFragment type and tag serve the meridians view; the mode flags set above
        // are what differ.
        fragment.currentFragment = new BaseFragment();
        ft.replace(R.id.base_layout, fragment.currentFragment, "PointCategoryArea");
        ft.addToBackStack(null);
        ft.commit();
    }
}
