/*
 * Rebuilds the formulas spinner's adapter (slot 2) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.formulasAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot2Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot2Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.formulasAdapter = fragment.buildSpinnerAdapter(fragment.formulasSpinner, 2, AppUtils.dataDir,
                    fragment.formulasValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
