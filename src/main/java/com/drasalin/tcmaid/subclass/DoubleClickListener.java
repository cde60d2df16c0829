/*
 * Sorts clicks by timing: a click under 300 ms after the previous one goes to onDoubleClick,
 * otherwise to onSingleClick; clicks at 0, 200 and 400 give single, double, double.
 */
package com.drasalin.tcmaid.subclass;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener
{

	long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		if (clickTime - lastClickTime < 300) {
			onDoubleClick(v);
		} else {
			onSingleClick(v);
		}
		lastClickTime = clickTime;
	}

	public abstract void onSingleClick(View v);
	public abstract void onDoubleClick(View v);
}
