/*
 * Click handler that only holds the LinearTongueDiagFragment it was given; onClick does nothing,
 * so the dialog simply closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FragmentCancelListener implements DialogInterface.OnClickListener {
    final LinearTongueDiagFragment fragment;

    FragmentCancelListener(LinearTongueDiagFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
