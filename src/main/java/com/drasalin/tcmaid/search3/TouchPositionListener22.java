/*
 * Touch handler that stores the touch's x and y in AuricularListFragment's static fields before
 * asking the owner to scroll to the touch; returning false leaves the event unconsumed.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener22 implements View.OnTouchListener {
	final AuricularListFragment owner;
	TouchPositionListener22(AuricularListFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		AuricularListFragment.sideIndexScale = motionEvent.getX();
		AuricularListFragment.touchY = motionEvent.getY();
		owner.scrollToTouch();
		return false;
	}
}
