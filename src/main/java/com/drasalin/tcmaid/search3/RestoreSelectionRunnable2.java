package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

// ============================================================================
//  RestoreSelectionRunnable2.java
//  TCMAid
// ============================================================================

/**
 * Runnable that restores the list scroll position of a
 * {@link TxProtocolListFragment} via {@code setSelectionFromTop()}.
 */
class RestoreSelectionRunnable2 implements Runnable {

    /**
     * listPosition and itemPosition are read when run() executes, so the latest saved values are used.
     */
    final TxProtocolListFragment fragment;

    /**
     * @param fragment The {@link TxProtocolListFragment} instance that owns this
     *                 runnable.
     */
    RestoreSelectionRunnable2(TxProtocolListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Restores the list scroll position using the {@code listPosition} and
     * {@code itemPosition} values of the fragment.
     *
     * <p>Catches {@link android.database.StaleDataException} and
     * {@link IllegalStateException} silently.</p>
     */
    @Override
    public void run() {
        // The fragment's cursor-backed list data can become stale or closed before this runs; the
        // scroll restore is then skipped instead of throwing.
        try {
            fragment.listView.setSelectionFromTop(fragment.listPosition, fragment.itemPosition);
        } catch (StaleDataException | IllegalStateException e) {
            // Safe to ignore -- the list data is no longer valid.
        }
    }
}
