package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>Finishes the search-list activity when the dialog button is
 * pressed.</p>
 */
class ExitClickListener3 implements DialogInterface.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment whose activity will be finished
     */
    ExitClickListener3(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Finishes the owning activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getActivity() is null once the fragment is detached, so this must fire only while it is
        // attached.
        owner.getActivity().finish();
    }
}
