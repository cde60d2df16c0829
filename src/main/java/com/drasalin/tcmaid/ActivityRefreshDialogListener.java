/*
 * Dialog button handler that only hides the soft keyboard for the fragment's activity, whichever
 * button was pressed.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class ActivityRefreshDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    ActivityRefreshDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentBaseClass.hideKeyboard(fragment.getActivity());
    }
}
