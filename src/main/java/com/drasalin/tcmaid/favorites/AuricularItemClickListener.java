/*
 * Row-click handler for a checklist. Each click flips one bit in the owner's auricularSet, marks
 * auricularDirty, and swaps the drawable on text1 between the check and uncheck images.
 */
package com.drasalin.tcmaid.favorites;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class AuricularItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

	final FavoriteListFragment owner;

	AuricularItemClickListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item,
                            int position, long id) {
		int realIndex = -1;
		TextView tv0 = item.findViewById(R.id.text0);
		TextView tv1 = item.findViewById(R.id.text1);

		// Set on every click, before the toggle, whether the row is being checked or unchecked.
		owner.auricularDirty = owner.trueFlag;
		// The bit index is the number printed in text0, not the list position, so text0 "7"
		// toggles bit 7 in whatever row shows it. A non-numeric text0 throws
		// NumberFormatException.
		realIndex = Integer.parseInt(tv0.getText().toString());
		if (owner.auricularSet.isSet(
                realIndex)) {
			// The log label gives the new state: NO after a set bit is cleared, YES after a clear
			// bit is set.
			if (AppUtils.debugLogging)
				Log.d("click",
						"auricularMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == NO, Text1="
								+ tv1.getText());
			owner.auricularSet.setBit(
                    realIndex,
											  owner.falseFlag);
			tv1.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					ContextCompat.getDrawable(
							owner.getActivity(), R.drawable.uncheck),
					null);
		} else {
			owner.auricularSet.setBit(
                    realIndex,
											   owner.trueFlag);
			if (AppUtils.debugLogging)
				Log.d("click",
						"auricularMemoryBits["
								+ Integer.toString(realIndex)
								+ "] == YES, Text1="
								+ tv1.getText());
			tv1.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					ContextCompat.getDrawable(
							owner.getActivity(), R.drawable.check),
					null);
		}
	}
}
