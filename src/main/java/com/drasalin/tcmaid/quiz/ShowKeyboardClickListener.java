/*
 * Click handler that toggles the soft keyboard and readies the owner's fillInBlankInput for typing
 * by setting plain text input, giving it focus and showing its cursor.
 */
package com.drasalin.tcmaid.quiz;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardClickListener implements View.OnClickListener
{
	final QuizRunFragment owner;

	ShowKeyboardClickListener(QuizRunFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		((InputMethodManager)owner.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
		// toggleSoftInput hides the keyboard if it is already showing, so a second click closes
		// it; the owner must be attached for getActivity to return an activity.
		owner.fillInBlankInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
		owner.fillInBlankInput.requestFocus();
		owner.fillInBlankInput.setCursorVisible(true);
	}
}
