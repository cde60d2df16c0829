/*
 * setSelectionFromTop takes listPosition as the row index and itemPosition as that row's pixel
 * offset from the top. If the list throws StaleDataException or IllegalStateException, the restore
 * is skipped and nothing is reported.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

/**
 * Restores the list's scroll position from the owner's listPosition and itemPosition.
 */
class SelectionRestorer
        implements Runnable
{
    final DiagnosisListFragment owner;

    SelectionRestorer(DiagnosisListFragment diagnosisListFragment)
    {
        this.owner = diagnosisListFragment;
    }

    public void run() {
        try {
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemPosition);
        }
        catch (StaleDataException e)
        {
        }
        catch (IllegalStateException e)
        {
        }
    }
}
