/*
 * Turns horizontal flings into page navigation on the WaaDetailFragment: navigate(2) for a
 * leftward fling and navigate(1) for a rightward one.
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReaderSwipeListener2 extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Drift of more than 250 px vertically rejects the fling. For example, a start at
			// x=400 and an end at x=250 is 150 px leftward, past 120, so with |velocityX|=300 it
			// calls navigate(2).
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				fragment.navigate(2);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				fragment.navigate(1);
			}
		} catch (Exception e) {
			// nothing
		}
		// Returns false even after navigating. ReaderTouchListener2 then falls back to returning
		// fragment.viewLocked.
		return false;
	}

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	ReaderSwipeListener2(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
