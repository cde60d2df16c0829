/*
 * View click handler that sends every click to its AuricularDetailFragment's goLast method.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ClearClickListener implements View.OnClickListener
{
    final AuricularDetailFragment owner;

    ClearClickListener(AuricularDetailFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.goLast();
    }
}
