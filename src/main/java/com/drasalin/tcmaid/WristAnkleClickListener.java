/*
 * Opens the wrist-ankle list on click. It pushes the wristankle title onto navigationStack and
 * clears and pushes selection arguments for 32768, with nothing set in between. It copies the
 * linear-layout preference into hasResults and resets the main view. It then logs the current size
 * of clickArray and commits the chosen fragment to base_layout with a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.WristAnkleFragment;
import com.drasalin.tcmaid.search3.WaaListFragment;

class WristAnkleClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    WristAnkleClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.wristankle));
        SelectionStackHelper.clearSelectionArguments(32768);
        SelectionStackHelper.pushSelectionArguments(32768);
        fragment.hasResults = fragment.appSettings.isLinearLayout();
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // The debug log prints only clickArray's size, read after resetMainView has run and before
        // the new fragment is created.
        Log.d("TcmAid Array--click-", "" + MainFragment2.clickArray.size());
        // Linear layout on gives WristAnkleFragment tagged "WAALinearList"; off gives
        // WaaListFragment tagged "WAAList".
        if (fragment.hasResults) {
            fragment.currentFragment = new WristAnkleFragment();
        } else {
            fragment.currentFragment = new WaaListFragment();
        }
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ?
                "WAALinearList" : "WAAList");
        ft.addToBackStack(null);
        ft.commit();
    }
}
