/*
 * Shows one large display on click. It stores the bp_points string resource, a display type of 0
 * and a title in MainFragment2's static fields. It then replaces base_layout with a new
 * BigDisplayFragment tagged "BigPictureDisplay". Unlike the list listeners, it makes no layout
 * choice and does no selection-argument handling.
 */
package com.drasalin.tcmaid;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.misc.BigDisplayFragment;

class BigPictureClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    BigPictureClickListener(MainFragment2 fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        MainFragment2.navigationStack.addFirst(fragment.getActivity().getString(R.string.bigPicture));
        MainFragment2.bigDisplayHtml = fragment.getString(R.string.bp_points);
        MainFragment2.bigDisplayType = 0;
        MainFragment2.bigDisplayTitle = fragment.getString(R.string.bigPicture);
        fragment.resetMainView();
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        fragment.currentFragment = new BigDisplayFragment();
        ft.replace(R.id.base_layout, fragment.currentFragment, "BigPictureDisplay");
        ft.addToBackStack(null);
        ft.commit();
    }
}
