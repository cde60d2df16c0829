package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class PickerCancelListener implements DialogInterface.OnClickListener {
	
	final CategoryPickerDialog fragment;

    PickerCancelListener(CategoryPickerDialog fragment) {
        this.fragment = fragment;
    }
 
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
		// Tell the category fragment that the picker was cancelled
		try {
			HerbCategoryLinearFragment.instance.clearSelection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the callback above threw, including on a null instance, because
		// that exception is only printed.
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
