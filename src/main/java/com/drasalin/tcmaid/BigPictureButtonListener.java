/*
 * Handles a click that opens the herbs big-picture screen: it records a navigation entry, puts the
 * herb HTML, display type and title into static fields of MainFragment2, prepares the database
 * manager, and swaps a new BigDisplayFragment into the base layout.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.BigDisplayFragment;

class BigPictureButtonListener implements View.OnClickListener
{
    MainFragment2 fragment;

    BigPictureButtonListener(MainFragment2 f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        // The navigation entry and bigDisplayTitle use the same string resource.
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.restrictHerbs));

        MainFragment2.bigDisplayHtml = fragment.getString(R.string.bp_herbs);
        MainFragment2.bigDisplayType = 1;
        MainFragment2.bigDisplayTitle = fragment.getString(R.string.restrictHerbs);
        fragment.initDatabaseManager();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        fragment.currentFragment = new BigDisplayFragment();
        ft.replace(R.id.base_layout, fragment.currentFragment, "BigPictureDisplay");
        // Adding to the back stack lets Back return to the fragment that was replaced.
        ft.addToBackStack(null);
        ft.commit();
    }
}
