/*
 * Dialog click handler that sets result code 2 on the list fragment's activity and finishes that
 * activity.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class FinishWithResultListener implements DialogInterface.OnClickListener {
    final FormulasListFragment owner;

    FinishWithResultListener(FormulasListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is set before finish(), so the starting activity receives it.
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
