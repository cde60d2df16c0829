/*
 * Rebuilds the points spinner's adapter (slot 4) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.pointsAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot4Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot4Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.pointsAdapter = fragment.buildSpinnerAdapter(fragment.pointsSpinner, 4, AppUtils.dataDir,
                    fragment.pointsValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
