/*
 * A dialog click listener whose onClick does nothing; the stored fragment is not read here.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// ignore click listener
class IgnoreClickListener implements DialogInterface.OnClickListener {
    final FormulasLinearFragment fragment;

    IgnoreClickListener(FormulasLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
