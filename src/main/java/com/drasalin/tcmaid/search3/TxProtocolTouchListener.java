/*
 * Sends every touch on the side index strip to its list: the coordinates go into the fragment's
 * static fields, then scrollToTouchedIndex jumps to that section. Returning false leaves the event
 * unconsumed.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TxProtocolTouchListener implements View.OnTouchListener {

	final TxProtocolListFragment owner;

	TxProtocolTouchListener(TxProtocolListFragment owner) {
		this.owner = owner;
	}

	@Override	// android.view.View.OnTouchListener
	public boolean onTouch(View v, MotionEvent event) {
		TxProtocolListFragment.lastTouchX = event.getX();
		TxProtocolListFragment.lastTouchY = event.getY();
		owner.scrollToTouchedIndex();
		return false;
	}

}
