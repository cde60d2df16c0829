/*
 * Opens the treatment-protocol list. The click pushes a fixed title, resets the protocol selection
 * state under flag 16384 and records txProtocolSelection. It then shows the linear or the standard
 * protocol list according to the linear-lists setting, adding a back-stack entry.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearTxProtocolFragment;
import com.drasalin.tcmaid.search3.TxProtocolListFragment;

class TxProtocolClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    TxProtocolClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String ParentScreenIndentifier = "BYO Tx Protocol";

        MainFragment2.navigationStack.addFirst(ParentScreenIndentifier);
        // Set between this clear and the push, txProtocolSelection uses the same flag for both
        // calls.
        SelectionStackHelper.clearSelectionArguments(16384);
        MainFragment2.txProtocolSelection = "BYO Tx Protocol";
        SelectionStackHelper.pushSelectionArguments(16384);

        // The fragment class and its tag below both follow this setting.
        fragment.hasResults = fragment.appSettings.useLinearLists();

        fragment.initDatabaseManager();

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

        // Pick the linear or the standard list
        if (fragment.hasResults) {
            fragment.currentFragment = new LinearTxProtocolFragment();
        } else {
            fragment.currentFragment = new TxProtocolListFragment();
        }
        // replace fragment in your activity
        ft.replace(R.id.base_layout, fragment.currentFragment, fragment.hasResults ? "TxProtocolLinearList" : "TxProtocolList");
        // Back returns to the previous screen.
        ft.addToBackStack(null);
        ft.commit();

    }
}
