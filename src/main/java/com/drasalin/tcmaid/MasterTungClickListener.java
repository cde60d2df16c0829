/*
 * Opens the Master Tung list on click. It pushes its title onto navigationStack, then clears and
 * pushes the selection arguments for 8192, setting two static fields in between. It copies the
 * linear-layout preference into hasResults, resets the main view and commits the chosen fragment
 * to base_layout with a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearTungFragment;
import com.drasalin.tcmaid.search3.TungListFragment;

class MasterTungClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    MasterTungClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.mastertung));
        SelectionStackHelper.clearSelectionArguments(8192);
        // networkReadyP and a cleared menuKey (the alphabet list's query) are set between clear and push.
        MainFragment2.networkReadyP = true;
        MainFragment2.menuKey = null;
        SelectionStackHelper.pushSelectionArguments(8192);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Linear layout on gives LinearTungFragment tagged "TungLinearList"; off gives
        // TungListFragment tagged "TungList".
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearTungFragment();
        } else {
            fragment.currentFragment = new TungListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "TungLinearList" : "TungList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
