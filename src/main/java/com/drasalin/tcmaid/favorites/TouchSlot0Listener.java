/*
 * Rebuilds the auricular spinner's adapter (slot 0) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.auricularAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot0Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot0Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.auricularAdapter = fragment.buildSpinnerAdapter(fragment.auricularSpinner, 0, AppUtils.dataDir,
                    fragment.auricularValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
