package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * On a double click, opens the points list only while owner.editMode is false. Single clicks are
 * ignored, and so are double clicks made in edit mode.
 */
class PagerListener extends DoubleClickListener {
    final PointDetailFragment owner;

    PagerListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onDoubleClick(View v) {
        if (!owner.editMode)
            owner.openPointsList();
    }
}
