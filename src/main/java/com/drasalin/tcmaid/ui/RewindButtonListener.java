/*
 * Button click handler that tells the owning detail fragment to jump back to the first record.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class RewindButtonListener implements View.OnClickListener {
    final StudyHallDetailFragment owner;

    RewindButtonListener(StudyHallDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.navigateFirst();
    }
}
