package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

// Class to handle gestures
class ReaderTouchListener2 implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A gesture the detector consumed ends here. Other touches are swallowed only while
		// viewLocked is true.
		if (fragment.gestureDetector.onTouchEvent(event))
			return true;
		return fragment.viewLocked;
	}

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	ReaderTouchListener2(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
