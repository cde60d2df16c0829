/*
 * Routes a button click to PreviousSearchFragment.showDeleteDialog; the listener keeps no state
 * beyond the owning fragment.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

/********************************************************************************************************************/
class SecondButtonListener implements View.OnClickListener
{
    final PreviousSearchFragment owner;

    SecondButtonListener(PreviousSearchFragment owner) { this.owner = owner; }
    @Override
    public void onClick(View v) {

        owner.showDeleteDialog();
    }


}
