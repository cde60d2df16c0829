/*
 * Sets result code 2 on the hosting activity and then finishes it; the order matters because a
 * result set after finish() does not reach the caller.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DetailResultCancelListener implements android.content.DialogInterface.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailResultCancelListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.herbDetailFragment.getActivity().setResult(2);
        this.herbDetailFragment.getActivity().finish();
    }
}
