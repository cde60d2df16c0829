/*
 * Touch handler that sends each event to the owner's gesture detector first; when the detector
 * doesn't report it handled, it returns the owner's consumeTouch flag.
 */
package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener3 implements View.OnTouchListener {
	final StudyHallDetailFragment owner;
	DetailTouchListener3(StudyHallDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.owner.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return this.owner.consumeTouch;
	}
}
