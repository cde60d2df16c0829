package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>No-op dialog button handler for {@link AuricularDetailFragment}.</p>
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    /** Owning detail fragment. */
    final AuricularDetailFragment owner;

    /**
     * Captures the detail fragment that owns this listener.
     *
     * @param owner detail fragment owning this listener
     */
    EmptyDialogClickListener(AuricularDetailFragment owner) {
        // An AlertDialog closes itself after the button press, so this handler needs no body to
        // close it.
        this.owner = owner;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // button click can be handled here
    }
}
