/*
 * Delayed task that scrolls the owner's list back to its saved top row and pixel offset, and drops
 * the errors thrown if the list's data changed before it ran.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable3 implements Runnable {

    final ScalpListFragment owner;

    RestoreSelectionRunnable3(ScalpListFragment owner_)
    {
		owner = owner_;
    }

    @Override
    public void run() {
		try {
			// Position and offset are read from the owner when this runs, not when it is posted.
			owner.listView.setSelectionFromTop(owner.listPosition, owner.itemPosition);
		}
		catch(StaleDataException staleDataException) {
			// Ignore
		}
		catch(IllegalStateException illegalStateException) {
			// Ignore
		}
    }
}
