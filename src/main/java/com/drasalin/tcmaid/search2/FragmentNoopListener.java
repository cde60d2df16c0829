/*
 * Click handler that only holds the AuricularLinearFragment it was given; onClick does nothing, so
 * the dialog simply closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FragmentNoopListener implements DialogInterface.OnClickListener {
    final AuricularLinearFragment fragment;

    FragmentNoopListener(AuricularLinearFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
