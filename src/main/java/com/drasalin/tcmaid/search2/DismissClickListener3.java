/*
 * Dialog button handler whose click body is empty, so pressing the button only lets the dialog
 * close on its own.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DismissClickListener3 implements android.content.DialogInterface.OnClickListener
{
    final DiagnosisLinearListFragment fragment;

    DismissClickListener3(DiagnosisLinearListFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // no-op
    }
}
