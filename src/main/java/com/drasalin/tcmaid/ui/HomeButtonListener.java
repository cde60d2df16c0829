/*
 * Button click handler that tells the owning detail fragment to pop its whole fragment back stack.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class HomeButtonListener implements View.OnClickListener {
    final StudyHallDetailFragment owner;

    HomeButtonListener(StudyHallDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.popBackStack();
    }
}
