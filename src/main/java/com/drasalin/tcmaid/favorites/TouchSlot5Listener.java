/*
 * Rebuilds the tung spinner's adapter (slot 5) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.tungAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot5Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot5Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.tungAdapter = fragment.buildSpinnerAdapter(fragment.tungSpinner, 5, AppUtils.dataDir,
                    fragment.tungValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
