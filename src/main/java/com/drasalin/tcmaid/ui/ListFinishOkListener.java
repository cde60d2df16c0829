/*
 * Ignores the button index and ends the TongueDiagDetailFragment's activity without setting a
 * result; the fragment must be attached.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Finishes the host activity.
class ListFinishOkListener implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment fragment;
    ListFinishOkListener(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
