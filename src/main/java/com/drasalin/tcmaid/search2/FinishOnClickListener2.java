/*
 * Dialog button handler that closes the owning fragment's activity with a custom cancel result.
 */
package com.drasalin.tcmaid.search2;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener2 implements DialogInterface.OnClickListener {

    final LinearTongueDiagFragment owner;

    FinishOnClickListener2(final LinearTongueDiagFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity result is RESULT_CANCELED + 2, which is the same code that onActivityResult
        // in the fragment looks for.
        owner.getActivity().setResult(Activity.RESULT_CANCELED+2);
        owner.getActivity().finish();
    }
}
