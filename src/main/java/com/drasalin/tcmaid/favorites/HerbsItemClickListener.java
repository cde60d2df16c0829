/*
 * Row-click handler that toggles the bit of the owner's formulaSet whose index is printed in the
 * row's text0 view. It shows the check or uncheck drawable on text1 to match the new state.
 */
package com.drasalin.tcmaid.favorites;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class HerbsItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

	final FavoriteListFragment owner;

	HerbsItemClickListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item,
                            int position, long id) {
		int realIndex = -1;
		TextView tv0 = item.findViewById(R.id.text0);
		TextView tv1 = item.findViewById(R.id.text1);

		// Flags the selection as changed on every click, in either direction. This listener is on
		// herbList, which shows the Formulas tab's rows (ThirdTabContentFactory), so it is formulaSet.
		owner.formulaDirty = owner.trueFlag;
		// text0 "12" toggles bit 12 regardless of the row's position. Non-numeric text throws
		// NumberFormatException.
		realIndex = Integer.parseInt(tv0.getText().toString());
		if (owner.formulaSet.isSet(
                realIndex)) {
			// Logged before the bit is cleared, labelled NO, which is the state the bit is about
			// to take.
			if (AppUtils.debugLogging)
				Log.d("click",
						"herbsMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == NO, Text1=" + tv1.getText());
			owner.formulaSet.setBit(
                    realIndex,
											   owner.falseFlag);
			// Only the right-hand drawable is set; the left, top and bottom drawables are cleared
			// to null.
			tv1.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					ContextCompat.getDrawable(
							owner.getActivity(), R.drawable.uncheck),
					null);
		} else {
			// In this branch the log also comes before the bit is set, labelled YES.
			if (AppUtils.debugLogging)
				Log.d("click",
						"herbsMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == YES, Text1=" + tv1.getText());
			owner.formulaSet.setBit(
                    realIndex,
												owner.trueFlag);
			tv1.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					ContextCompat.getDrawable(
							owner.getActivity(), R.drawable.check),
					null);
		}
	}
}
