package com.drasalin.tcmaid.favorites;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/**
 * Row-click handler that marks pointDirty and flips the bit of the owner's pointSet whose index is
 * printed in the row's text0 view. It swaps text1's drawable between check and uncheck to match.
 */
class MemoryItemClickListenerF implements
        AdapterView.OnItemClickListener {
	final FavoriteListFragment owner;

	MemoryItemClickListenerF(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item,
                            int position, long id) {
		int realIndex = -1;
		TextView tv0 = item.findViewById(R.id.text0);
		TextView tv1 = item.findViewById(R.id.text1);

		owner.pointDirty = owner.trueFlag;
		// text0 "3" toggles bit 3 regardless of list position. Non-numeric text throws
		// NumberFormatException.
		realIndex = Integer.parseInt(tv0.getText().toString());
		if (owner.pointSet.isSet(
                realIndex)) {
			owner.pointSet.setBit(
                    realIndex,
											  owner.falseFlag);
			// Only the right-hand drawable is set; the other sides are cleared.
			tv1.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					ContextCompat.getDrawable(
							owner.getActivity(), R.drawable.uncheck),
					null);
		} else {
			owner.pointSet.setBit(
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
