/*
 * Button click handler that tells the owning detail fragment to move to the next record.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ArrowDownListener implements View.OnClickListener {
    final StudyHallDetailFragment owner;

    ArrowDownListener(StudyHallDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.navigateNext();
    }
}
