/*
 * Any button in this dialog finishes the fragment's host activity.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    FinishDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
