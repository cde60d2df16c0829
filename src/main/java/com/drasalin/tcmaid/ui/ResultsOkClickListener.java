/*
 * Empty handler for the OK button of SearchTask9's error alert; pressing OK only dismisses the
 * alert.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultsOkClickListener implements DialogInterface.OnClickListener {
    final SearchTask9 owner;
    ResultsOkClickListener(SearchTask9 owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
