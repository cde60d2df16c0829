/*
 * Scrolls the owner's scrollView to the very top, first with fullScroll toward the top and then
 * with an explicit scrollTo(0, 0).
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ScrollToTopRunnable5 implements Runnable {
	final StudyHallDetailFragment owner;
	ScrollToTopRunnable5(StudyHallDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.scrollView.fullScroll(View.FOCUS_UP);
		this.owner.scrollView.scrollTo(0, 0);
	}
}
