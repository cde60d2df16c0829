package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class ListPositionRestorer4 implements Runnable {
	private final LinearTxProtocolFragment owner;

	ListPositionRestorer4(LinearTxProtocolFragment owner) {
		this.owner = owner;
	}

	/**
	 * Restores the saved row and pixel offset. Stale-data or illegal-state errors from data
	 * changing during the delay are ignored.
	 */
	public void run() {
		try {
	        owner.listView.setSelectionFromTop(
	         owner.listPosition, owner.itemOffset);
		} catch (StaleDataException | IllegalStateException e) {
		    // Ignore exception
		}
	}
}
