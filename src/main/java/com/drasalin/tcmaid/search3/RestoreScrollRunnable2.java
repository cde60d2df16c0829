/*
 * Runnable that scrolls the owner's list back to its stored position and pixel offset, silently
 * ignoring StaleDataException and IllegalStateException from that call.
 */
package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class RestoreScrollRunnable2 implements Runnable {
	final PulseDiagListFragment owner;
	RestoreScrollRunnable2(PulseDiagListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try { owner.listView.setSelectionFromTop(owner.listPosition, owner.itemOffset);
		} catch (StaleDataException | IllegalStateException sde) {
		}
	}
}
