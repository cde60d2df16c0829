/*
 * A click listener with an empty onClick, so the dialog's default button handling is all that
 * happens. The fragment it holds is not used.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// no operation click listener
class NoOpClickListener implements DialogInterface.OnClickListener {
    final FormulasLinearFragment fragment;

    NoOpClickListener(FormulasLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
