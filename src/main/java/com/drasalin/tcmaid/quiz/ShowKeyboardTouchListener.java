/*
 * Touch handler that toggles the soft keyboard for every touch event it receives, whether the
 * event is a down, a move or an up.
 */
package com.drasalin.tcmaid.quiz;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTouchListener implements View.OnTouchListener
{
	final QuizRunFragment owner;

	ShowKeyboardTouchListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((InputMethodManager)owner.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
		// Returning true would consume the event and stop the view's own handling; the value comes
		// from owner.falseFlag.
		return owner.falseFlag;
	}
}
