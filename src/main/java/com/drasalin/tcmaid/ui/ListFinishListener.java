package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog click handler that finishes the activity hosting the TongueDiagDetailFragment, whichever
 * button fired it.
 */
class ListFinishListener implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment fragment;
    ListFinishListener(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
