/*
 * Opens the pulse-diagnosis list. The click chooses the screen title from the CALE pulse-name
 * setting, records it as the parent screen and on the navigation stack, and resets the pulse
 * selection state under flag 256. It then replaces the base layout with the linear or the standard
 * pulse list and adds a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;

class PulseDiagClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    PulseDiagClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String ParentScreenIndentifier = fragment.getString(R.string.pulsediagnosis);

        // Without CALE names, the default pulsediagnosis title is kept.
        if (fragment.appSettings.useCalePulseNames() == true) {
            ParentScreenIndentifier = fragment.getString(R.string.pulsediagnosis_cale);
        }

        MainFragment2.parentScreenIdentifier = ParentScreenIndentifier;
        MainFragment2.navigationStack.addFirst(ParentScreenIndentifier);
        SelectionStackHelper.clearSelectionArguments(256);
        MainFragment2.pulseDiagSelection = "Pulse Diagnosis";
        // Cleared so no stale path from an earlier pulse screen carries into the new list.
        MainFragment2.cachedAppPath = null;
        SelectionStackHelper.pushSelectionArguments(256);

        // Linear-list setting decides both the fragment class and the tag used in replace.
        fragment.hasResults = fragment.appSettings.useLinearLists();

        fragment.initDatabaseManager();

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

        // Pick the linear or the standard list
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearPulseDiagFragment();
        } else {
            fragment.currentFragment = new PulseDiagListFragment();
        }
        // replace fragment in your activity
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ? "PulseDiagLinearList" : "PulseDiagList");
        // Back returns to the screen that was showing before this list.
        ft.addToBackStack(null);
        ft.commit();

    }
}
