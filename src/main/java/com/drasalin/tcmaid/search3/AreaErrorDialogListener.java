package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * Sets the activity's result code after an error and finishes the activity.
 */
class AreaErrorDialogListener implements DialogInterface.OnClickListener {
    /**
     * List fragment class the error has originated in.
     */
    final ScalpListFragment owner;

    /**
     * Instantiates a new error dialog listener.
     *
     * @param owner the list fragment class (used to reference the activity)
     */
    AreaErrorDialogListener(final ScalpListFragment owner) {
        this.owner = owner;
    }

    /**
     * Sets the result code and finishes the activity.
     *
     * @param dialog the dialog (unused)
     * @param which the clicked button (unused)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Result code 2 is the value onActivityResult passes up when request 1350 returns it. A
        // parent that handles it the same way also closes.
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
