/*
 * Runnable that scrolls the herb list back to the fragment's saved position and top offset.
 * Stale-data and illegal-state exceptions thrown during the restore are swallowed.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class RestoreSelectionRunnable2 implements Runnable {
	HerbLinearFragment fragment;
	
	RestoreSelectionRunnable2(HerbLinearFragment fragment) {
		super();
	
		this.fragment = fragment;
	}
	public void run() {
        try {
        	fragment.herbListView.setSelectionFromTop(fragment.listPosition, fragment.itemOffset);            			
        } catch (StaleDataException e) {
        	// No-op
        } catch (IllegalStateException e) {
        	// No-op
        }		
	}
}
