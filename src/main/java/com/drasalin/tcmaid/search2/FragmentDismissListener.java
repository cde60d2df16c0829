/*
 * Click handler that only holds the LinearTongueDiagFragment it was given; onClick does nothing,
 * so the dialog simply closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnClickListener {
    final LinearTongueDiagFragment fragment;

    FragmentDismissListener(LinearTongueDiagFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
