/*
 * Click handler that QuizIntroFragment attaches to its beg_button; each click runs
 * showSelectQuizTab.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

class IntroClickListener implements View.OnClickListener
{
	final QuizIntroFragment owner;

	IntroClickListener(QuizIntroFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showSelectQuizTab();
	}
}
