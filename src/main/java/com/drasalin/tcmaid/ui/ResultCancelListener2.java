package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>Sets result code 2 on the search-list activity and closes it.</p>
 */
class ResultCancelListener2 implements DialogInterface.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment whose activity will be closed
     */
    ResultCancelListener2(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Sets the result and finishes the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Result code 2 is set before finish() so the caller receives it with the closing
        // activity.
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
