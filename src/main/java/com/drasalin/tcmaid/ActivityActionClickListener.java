/*
 * Forwards a view click to the fragment's performActivityAction, passing the fragment's host
 * activity.
 */
package com.drasalin.tcmaid;

import android.view.View;

class ActivityActionClickListener implements View.OnClickListener {
    final MainFragment2 fragment;

    ActivityActionClickListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.performActivityAction(fragment.getActivity());
    }
}
