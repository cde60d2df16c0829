package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TxProtocolTouchListener implements View.OnTouchListener {

	final TxProtocolListFragment owner;

	TxProtocolTouchListener(TxProtocolListFragment owner0) {
		owner = owner0;
	}

	@Override	// android.view.View.OnTouchListener
	public boolean onTouch(View v, MotionEvent event) {
		TxProtocolListFragment.lastTouchX = event.getX();
		TxProtocolListFragment.lastTouchY = event.getY();
		owner.scrollToTouchedIndex();
		return false;
	}

}
