/*
 * Rebuilds the herbs spinner's adapter (slot 3) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.herbsAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot3Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot3Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.herbsAdapter = fragment.buildSpinnerAdapter(fragment.herbsSpinner, 3, AppUtils.dataDir,
                    fragment.herbsValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
