package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>No-op dismiss handler used by the search-exception alert.</p>
 */
class DismissClickListener3 implements DialogInterface.OnClickListener {

    /** Owning task. */
    final SearchTask10 task;

    /**
     * Captures the task that owns this listener.
     *
     * @param task task owning this listener
     */
    DismissClickListener3(SearchTask10 task) {
        // An AlertDialog closes itself after a button click, so onClick has nothing to do.
        this.task = task;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // button click can be handled here
    }
}
