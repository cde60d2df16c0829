/*
 * Records each touch on the side index in the fragment's static touchX and touchY, then calls
 * scrollToSection to jump the list; returning false marks the event as not consumed.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class SideIndexTouchListener3 implements View.OnTouchListener {
	final NutritionAlphabetFragment fragment;

	SideIndexTouchListener3(NutritionAlphabetFragment host) {
		fragment = host;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    NutritionAlphabetFragment.touchX = event.getX();
	    NutritionAlphabetFragment.touchY = event.getY();
		fragment.scrollToSection();
	    return false;
	}
}
