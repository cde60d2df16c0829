/*
 * Posted by StudyHallFragment after each load, it scrolls the list to the saved row and pixel
 * offset and ignores failures from a stale or closed cursor.
 */
package com.drasalin.tcmaid.search2;

import android.database.StaleDataException;

class ListPositionRestorer implements Runnable {
    final StudyHallFragment owner;

    ListPositionRestorer(StudyHallFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        try {
            owner.listView.setSelectionFromTop(owner.listPosition, owner.itemPosition); //reset scroll
        } catch (StaleDataException | IllegalStateException ex) {
            // ignore
        }
    }
}
