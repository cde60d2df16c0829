/*
 * Dialog button handler that closes the screen hosting a BaseFragment by setting result code 2 on
 * its activity and then finishing it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    ConfirmExitListener (BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result must be set before finish() for it to reach the activity that started this
        // one; the fragment must still be attached here.
        fragment.getActivity().setResult (2);
        fragment.getActivity().finish();
    }
}
