/*
 * Posted 200 ms after each list load to scroll back to the saved first row and pixel offset;
 * StaleDataException and IllegalStateException are ignored, so the list is left where it is.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class ListPositionRestorer2 implements Runnable {

    final LinearTcmNutritionFragment instance;

    ListPositionRestorer2(LinearTcmNutritionFragment ref) {
        instance = ref;
    }

    @Override
    public void run() {

        try {
            instance.listView.setSelectionFromTop(instance.listPosition, instance.itemPosition);
        } catch (StaleDataException n) {
        } catch (IllegalStateException r) {
        }
    }
}
