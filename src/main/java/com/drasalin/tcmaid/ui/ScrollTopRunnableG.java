/*
 * Moves the fragment's scrollView to its top, first with a focus-up full scroll and then with an
 * explicit scrollTo(0, 0).
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollTopRunnableG implements Runnable {
	@Override
	public void run() {
		fragment.scrollView.fullScroll(ScrollView.FOCUS_UP);
		fragment.scrollView.scrollTo(0, 0);
	}

	final WaaDetailFragment fragment;

	// Save the fragment as an instance variable
	ScrollTopRunnableG(WaaDetailFragment fragment) {
		this.fragment = fragment;
	}
}
