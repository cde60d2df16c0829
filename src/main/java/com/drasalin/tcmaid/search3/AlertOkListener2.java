package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * OK handler for the search failure alert built in SearchTask10. Pressing the button is the only
 * way to leave that alert.
 */
class AlertOkListener2 implements DialogInterface.OnClickListener {

	final SearchTask10 owner ;

    AlertOkListener2(SearchTask10 owner) {
            this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	// Nothing to do; the button only closes the dialog.
    }
    }
