/*
 * Dialog button handler that finishes the activity hosting its AuricularDetailFragment without
 * setting a result, unlike SetResultFinishFragmentListener.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CloseFragmentActivityListener implements DialogInterface.OnClickListener {

    final AuricularDetailFragment fragment;

    CloseFragmentActivityListener(AuricularDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
