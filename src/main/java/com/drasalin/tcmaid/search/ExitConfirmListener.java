/*
 * Dialog button handler that sets result code 2 on the MateriaMedicaFragment's host activity and
 * finishes it, closing that screen.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MateriaMedicaFragment fragment;

    ExitConfirmListener (MateriaMedicaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Needs the fragment to be attached; the result is set before finish() so the activity
        // that started this one receives it.
        fragment.getActivity().setResult (2);
        fragment.getActivity().finish();
    }
}
