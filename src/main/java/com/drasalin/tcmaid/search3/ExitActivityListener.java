package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ExitActivityListener implements DialogInterface.OnClickListener {
    final LocalSearchFragment owner;

    ExitActivityListener(LocalSearchFragment owner) {
        this.owner = owner;
    } // end ExitActivityListener(LocalSearchFragment owner)

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Result code 2 is set before finishing so the starting activity receives it; the fragment
        // must still be attached.
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    } // end onClick(DialogInterface dialog, int which)
} // end ExitActivityListener implements DialogInterface.OnClickListener
