/*
 * Dialog button handler taking a ScalpDetailFragment. Its onClick is empty, so pressing its button
 * just closes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class NoopDismissListener2 implements DialogInterface.OnClickListener {
    final ScalpDetailFragment fragment;

    NoopDismissListener2(ScalpDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
