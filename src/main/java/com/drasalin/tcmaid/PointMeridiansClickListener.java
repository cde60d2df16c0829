/*
 * Opens the point meridians area on click. It clears and pushes selection arguments for 128, with
 * meridianMode set true and individualMode false in between. It then always shows a new
 * BaseFragment tagged "PointCategoryArea". There is no layout choice, and hasResults is not
 * touched. The categories listener is identical except for its title and meridianMode false.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.search.BaseFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

class PointMeridiansClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    PointMeridiansClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.pointmeridians));
        SelectionStackHelper.clearSelectionArguments(128);
        MainFragment2.meridianMode = true;
        MainFragment2.individualMode = false;
        SelectionStackHelper.pushSelectionArguments(128);
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // The type and tag match the categories listener, so only meridianMode tells the two
        // entries apart.
        fragment.currentFragment = new BaseFragment();
        ft.replace(R.id.base_layout, fragment.currentFragment, "PointCategoryArea");
        ft.addToBackStack(null);
        ft.commit();
    }
}
