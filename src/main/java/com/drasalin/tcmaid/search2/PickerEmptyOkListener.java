/*
 * Empty OK handler for the empty-text alert; the alert closes and the picker, never dismissed,
 * stays open for choices.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class PickerEmptyOkListener implements DialogInterface.OnClickListener {
	
	final PickerSaveListener parent;

    PickerEmptyOkListener(PickerSaveListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
