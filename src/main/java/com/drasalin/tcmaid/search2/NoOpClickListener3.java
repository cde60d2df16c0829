/*
 * Dialog button handler whose click takes no action; it only keeps the fragment it was built with.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class NoOpClickListener3 implements DialogInterface.OnClickListener {
    final AuricularLinearFragment owner;

    NoOpClickListener3(AuricularLinearFragment auricularLinearFragment) {
        this.owner = auricularLinearFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
