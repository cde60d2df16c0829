/*
 * Row-click handler that toggles the bit of the owner's herbSet whose index is printed in the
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

class FormulasItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

	final FavoriteListFragment owner;

	FormulasItemClickListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item,
                            int position, long id) {
		int realIndex = -1;
		TextView tv0 = item.findViewById(R.id.text0);
		TextView tv1 = item.findViewById(R.id.text1);

		// Marks the selection as changed on every click, whether checking or unchecking. This listener
		// is on formulaList, which shows the Herbs tab's rows (FourthTabContentFactory): herbSet.
		owner.herbDirty = owner.trueFlag;
		// text0 "12" toggles bit 12 regardless of the row's position. Non-numeric text throws
		// NumberFormatException.
		realIndex = Integer.parseInt(tv0.getText().toString());
		if (owner.herbSet.isSet(
                realIndex)) {
			// Logged before the bit is cleared, labelled NO, which is the state the bit is about
			// to take.
			if (AppUtils.debugLogging)
				Log.d("click",
						"formulasMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == NO, Text1="
								+ tv1.getText());
			owner.herbSet.setBit(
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
						"formulasMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == YES, Text1="
								+ tv1.getText());
			owner.herbSet.setBit(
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
