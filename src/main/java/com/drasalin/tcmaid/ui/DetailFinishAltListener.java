/*
 * Dialog-button handler that finishes the fragment's activity without setting a result, leaving
 * whatever result was set earlier, or RESULT_CANCELED by default.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DetailFinishAltListener implements android.content.DialogInterface.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailFinishAltListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.herbDetailFragment.getActivity().finish();
    }
}
