/*
 * Rebuilds the diagnosis spinner's adapter (slot 1) from AppUtils.dataDir on each ACTION_DOWN and
 * stores it in FavoritesFragment.diagnosisAdapter.
 */
package com.drasalin.tcmaid.favorites;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.misc.AppUtils;

class TouchSlot1Listener implements View.OnTouchListener
{
    final FavoritesFragment fragment;

    TouchSlot1Listener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
            FavoritesFragment.diagnosisAdapter = fragment.buildSpinnerAdapter(fragment.diagnosisSpinner, 1, AppUtils.dataDir,
                    fragment.diagnosisValue);
		}

		// Returning false leaves the event unconsumed, so the spinner still receives the touch.
		return false;
	}
}
