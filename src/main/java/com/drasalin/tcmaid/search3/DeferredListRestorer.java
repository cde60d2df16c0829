package com.drasalin.tcmaid.search3;

import android.database.StaleDataException;

class DeferredListRestorer implements Runnable {
    final FormulasListFragment owner;

    DeferredListRestorer(FormulasListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        try {
            // Reads listPosition and itemOffset at run time; stale data or illegal state errors leave the
            // scroll unchanged.
            this.owner.listView.setSelectionFromTop(this.owner.listPosition, this.owner.itemOffset);
        } catch (StaleDataException e) {
            // do nothing
        } catch (IllegalStateException e) {
            // do nothing
        }
    }
}
