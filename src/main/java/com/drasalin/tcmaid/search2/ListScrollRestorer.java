/*
 * Scrolls an AuricularLinearFragment list back to its saved first row and top offset;
 * StaleDataException and IllegalStateException are ignored, so the list stays put.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class ListScrollRestorer implements Runnable {

    final AuricularLinearFragment instance;

    ListScrollRestorer(AuricularLinearFragment ref) {
        instance = ref;
    }

    @Override
    public void run() {

        try {
            instance.listView.setSelectionFromTop(instance.listPosition, instance.itemTop);
        } catch (StaleDataException n) {
        } catch (IllegalStateException r) {
        }
    }
}
