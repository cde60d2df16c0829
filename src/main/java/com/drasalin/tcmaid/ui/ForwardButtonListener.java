/*
 * Button click handler that tells the owning detail fragment to jump to the last record in its
 * list.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ForwardButtonListener implements View.OnClickListener {
    final StudyHallDetailFragment owner;

    ForwardButtonListener(StudyHallDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.navigateLast();
    }
}
