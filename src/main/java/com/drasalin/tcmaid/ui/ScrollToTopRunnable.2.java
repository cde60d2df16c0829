/*
 * Scrolls the owner's detailScroll to the very top, first with fullScroll toward the top and then
 * with an explicit scrollTo(0, 0).
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ScrollToTopRunnable implements Runnable {
	final NutritionDetailFragment owner;

	ScrollToTopRunnable(NutritionDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.detailScroll.fullScroll(View.FOCUS_UP);
		this.owner.detailScroll.scrollTo(0, 0);
	}
}
