/*
 * Runnable that restores the owner's list scroll from listPosition and itemPosition, ignoring
 * stale-data and illegal-state exceptions so a failed restore is simply skipped.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class SelectionRestorer3
    implements Runnable {

  final AuricularListFragment2 owner;

  SelectionRestorer3(AuricularListFragment2 parent) {
    owner = parent;
  }

  @Override
  public void run() {

    try {
      owner.listView.setSelectionFromTop(owner.listPosition, owner.itemPosition);
    } catch (StaleDataException ignored) {
      // Ignore this exception
    } catch (IllegalStateException ignored) {
      // Ignore this exception
    }
  }
}
