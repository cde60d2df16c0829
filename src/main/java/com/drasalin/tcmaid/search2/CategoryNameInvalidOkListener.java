/*
 * Empty OK handler for the invalid-character alert, so pressing OK only lets the alert close; the
 * parent is just stored.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryNameInvalidOkListener implements DialogInterface.OnClickListener {
	
	final CategoryNameConfirmListener parent;

    CategoryNameInvalidOkListener(CategoryNameConfirmListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
