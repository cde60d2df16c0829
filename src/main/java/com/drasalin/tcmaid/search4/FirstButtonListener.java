/*
 * Forwards a button click to PreviousSearchFragment.performSearch; the listener holds the owning
 * fragment and keeps no other state.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

/****************************************************************************************************************/
class FirstButtonListener implements View.OnClickListener
{
    final PreviousSearchFragment owner;

    FirstButtonListener(PreviousSearchFragment owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.performSearch();
    }
}
