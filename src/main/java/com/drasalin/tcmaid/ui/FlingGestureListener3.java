/*
 * Turns mostly horizontal flings into record navigation on the owning detail fragment. A fling
 * that drifts more than 250 px vertically is ignored. Otherwise a leftward move of over 120 px at
 * a horizontal speed above 200 goes to the next record (code 2), and the same move rightward goes
 * to the previous one (code 1). It always returns false and swallows any exception thrown during
 * navigation.
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener3 extends GestureDetector.SimpleOnGestureListener {
	final StudyHallDetailFragment owner;
	FlingGestureListener3(StudyHallDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		try {
			if (Math.abs(event1.getY() - event2.getY()) > 250) return false;
			// right to left swipe
			if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
				this.owner.navigateTo(2);
			}  // left to right swipe
			else {
				if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
					this.owner.navigateTo(1);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
