/*
 * Relays keyboard show and hide events into the owning AuricularAddFragment, one field write per
 * event.
 */
package com.drasalin.tcmaid.dialogs;

/**
 * Stores the reported flag in the owner's pendingCheck.
 */
class BooleanCallbackAdapter implements net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {
    final AuricularAddFragment owner;

    BooleanCallbackAdapter(AuricularAddFragment owner) {
        this.owner = owner;
    }

    /**
     * A later event overwrites an earlier one, so pendingCheck holds only the latest state.
     */
    @Override public void onVisibilityChanged(boolean visible) { owner.pendingCheck = visible; }
}
