/*
 * Dialog button listener that closes the host activity and reports result code 2 to whoever
 * started it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResultFinishListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    ResultFinishListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The result must be set before finish so that it travels back with the finished activity.
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }

}
