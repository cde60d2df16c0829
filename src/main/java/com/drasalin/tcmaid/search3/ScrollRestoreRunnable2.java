/*
 * Run 200 ms after each load, it scrolls the fragment's list to the saved first visible row and
 * pixel offset.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class ScrollRestoreRunnable2 implements Runnable
{
    final AlphabetListFragment fragment;

    ScrollRestoreRunnable2(AlphabetListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        try
        {
            // Stale-data and illegal-state errors from the list are swallowed, so a delayed run
            // cannot crash the screen.
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemOffset);
        } catch (StaleDataException staleDataException)
        {

        } catch (IllegalStateException illegalStateException)
        {

        }
    }
}
