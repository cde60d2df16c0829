/*
 * Dialog button handler that records the fragment as the last one shown and then rebuilds it in
 * place.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class HideFragmentListener implements DialogInterface.OnClickListener
{
    final BaseFragment fragment;

    HideFragmentListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainFragment2.lastFragment = this.fragment.fragmentId;
        // Detaching and then attaching destroys and recreates the fragment's view, so it redraws
        // with the current state.
        this.fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

}
