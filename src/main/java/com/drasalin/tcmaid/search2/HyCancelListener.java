/*
 * Click handler that only holds the LinearTungFragment it was given; onClick does nothing, so the
 * dialog simply closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class HyCancelListener implements DialogInterface.OnClickListener {
    final LinearTungFragment fragment;

    HyCancelListener(LinearTungFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
