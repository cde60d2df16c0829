/*
 * Touch listener that returns false for every event, so the view's own touch handling, including
 * list item clicks, still runs.
 */
package com.drasalin.tcmaid.misc;

import android.view.MotionEvent;
import android.view.View;

//This class is used by the UsableItemsFragment
class NoOpTouchListener implements View.OnTouchListener{
	  final UsableItemsFragment fragment;

	  NoOpTouchListener(UsableItemsFragment fragment) {
	    this.fragment = fragment;
	  }

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return false;
		}
	}
