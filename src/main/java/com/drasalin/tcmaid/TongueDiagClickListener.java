/*
 * Opens the tongue-diagnosis screen. It pushes a fixed title, resets the tongue selection state
 * under its flag value and replaces the base layout with TongueDiagnosisFragment. Unlike the other
 * list entries there is no linear variant, and hasResults is left unchanged.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search.TongueDiagnosisFragment;

class TongueDiagClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    TongueDiagClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String ParentScreenIndentifier = "Tongue Diagnosis";

        MainFragment2.navigationStack.addFirst(ParentScreenIndentifier);
        // The same flag value goes to the clear and the push, with tongueDiagSelection set in
        // between.
        SelectionStackHelper.clearSelectionArguments(-2147483628);
        MainFragment2.tongueDiagSelection = "Tongue Diagnosis";
        SelectionStackHelper.pushSelectionArguments(-2147483628);

        fragment.initDatabaseManager();

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        fragment.currentFragment = new TongueDiagnosisFragment();

        // replace fragment in your activity
        ft.replace(R.id.base_layout, fragment.currentFragment, "TongueDiagCategoryArea");
        // Back returns to the screen shown before this one.
        ft.addToBackStack(null);
        ft.commit();

    }
}
