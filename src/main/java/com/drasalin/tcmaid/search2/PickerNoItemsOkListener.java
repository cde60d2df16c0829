/*
 * Empty OK handler for the no-items alert; the alert closes and the picker stays open so herbs can
 * be checked.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class PickerNoItemsOkListener implements DialogInterface.OnClickListener {
	
	final PickerSaveListener parent;

    PickerNoItemsOkListener(PickerSaveListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
