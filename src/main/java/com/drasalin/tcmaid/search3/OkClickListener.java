/*
 * Click listener for the OK button of the search-error alert, holding the search task; the click
 * itself runs nothing.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final private SearchTask8 owner;

    OkClickListener( SearchTask8 owner ){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
