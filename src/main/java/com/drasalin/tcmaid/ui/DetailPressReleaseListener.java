/*
 * Double clicks open the herb list through the fragment, but only while editMode is false; single
 * clicks, as split out by DoubleClickListener, are ignored.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

class DetailPressReleaseListener extends DoubleClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailPressReleaseListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onDoubleClick(View v) {
        if (!this.herbDetailFragment.editMode) {
            this.herbDetailFragment.openHerbList();
        }
    }
}
