package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

class ClearSecondSlotListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;
    ClearSecondSlotListener(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Slot index 1 is used for the lookup, the delete and the status message. Keep all three
        // in step.
        String originalSlotName = FavoritesDb.getInUseName(owner.database,
                1);
        // Settings are cleared only when the in-use name matches, ignoring case. A null or empty
        // in-use name, or a null diagnosisDeleteName, never matches.
        if (originalSlotName != null && originalSlotName.length() > 0
                && originalSlotName.equalsIgnoreCase(owner.diagnosisDeleteName)) {
            // clear pref last chosen favorites set
            owner.settingsStore.setSecondSlotName("", owner.database);
            owner.settingsStore.setSecondSlotEnabled(false, owner.database);
        }

        // delete the second slot favorites
        FavoritesDb.deleteFavorite(owner.diagnosisDeleteName, 1, owner.database);
        // The delete and this message happen whether or not the names matched.
        owner.showSlotStatus(1, AppUtils.clearedSecondSlot);

        // update items if needed
        owner.updateItemsFlag();
    }
}
