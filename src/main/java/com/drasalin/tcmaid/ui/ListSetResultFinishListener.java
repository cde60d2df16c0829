package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Sets result code 2 on the host activity, then finishes it.
class ListSetResultFinishListener implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment fragment;
    ListSetResultFinishListener(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // The result must be set before finish(), or the caller does not receive code 2.
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
