/*
 * Closes the hosting activity with result code 2, set before finish so the finishing activity
 * reports that code.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

// exit listener: finishes the activity with result code 2
class ExitClickListener implements DialogInterface.OnClickListener {
    final FormulasLinearFragment fragment;

    ExitClickListener(FormulasLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment must still be attached here, because the activity is taken from it twice.
        FragmentActivity activity = fragment.getActivity();
        activity.setResult(2);
        fragment.getActivity().finish();
    }
}
