/*
 * Touch handler that records each touch in PulseDiagListFragment's static fields and asks the
 * owner to scroll the list to a section; returning false leaves the event unconsumed.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener4 implements View.OnTouchListener {
	final PulseDiagListFragment owner;
	TouchPositionListener4(PulseDiagListFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Stored before scrollListToSection, which is called right after.
		PulseDiagListFragment.scrollOffset = motionEvent.getX();
		// The y coordinate, not x, becomes scrollPosition.
		PulseDiagListFragment.scrollPosition = motionEvent.getY();
		owner.scrollListToSection();
		return false;
	}
}
