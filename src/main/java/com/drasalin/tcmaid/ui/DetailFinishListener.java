/*
 * Finishes the hosting activity when its dialog button is tapped; no result code is set here, so
 * the caller gets any earlier one.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DetailFinishListener implements android.content.DialogInterface.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailFinishListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.herbDetailFragment.getActivity().finish();
    }
}
