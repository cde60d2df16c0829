package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>Closes the search-list activity when the dialog button is
 * pressed.</p>
 */
class CloseClickListener implements DialogInterface.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment whose activity will be finished
     */
    CloseClickListener(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Finishes the owning activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This requires the fragment to be attached, since getActivity() returns null after
        // detach.
        owner.getActivity().finish();
    }
}
