package com.drasalin.tcmaid.dialogs;

/**
 * Forwards a boolean callback into the owning fragment's hasAltImage flag.
 */
class FlagSetterListener implements com.b.a.b_2 {
    final PointAddFragment owner;

    FlagSetterListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void a(boolean value) {
        this.owner.hasAltImage = value;
    }
}
