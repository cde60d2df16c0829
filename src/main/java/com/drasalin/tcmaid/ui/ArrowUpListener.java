/*
 * Button click handler that tells the owning detail fragment to move to the previous record.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ArrowUpListener implements View.OnClickListener {
    final StudyHallDetailFragment owner;

    ArrowUpListener(StudyHallDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.navigatePrevious();
    }
}
