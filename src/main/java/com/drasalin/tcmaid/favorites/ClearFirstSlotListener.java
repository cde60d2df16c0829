package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

class ClearFirstSlotListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;
    ClearFirstSlotListener(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Slot index 0 is used for the lookup, the delete and the status message. Keep all three
        // in step.
        String originalSlotName = FavoritesDb.getInUseName(owner.database,
                0);
        // Settings are cleared only when the in-use name matches, ignoring case. A null or empty
        // in-use name, or a null auricularDeleteName, never matches.
        if (originalSlotName != null && originalSlotName.length() > 0
                && originalSlotName.equalsIgnoreCase(owner.auricularDeleteName)) {
            // clear pref last chosen favorites set
            owner.settingsStore.setFirstSlotName("", owner.database);
            owner.settingsStore.setFirstSlotEnabled(false, owner.database);
        }

        // delete the first slot favorites
        FavoritesDb.deleteFavorite(owner.auricularDeleteName, 0,
                owner.database);
        // The delete and this message happen whether or not the names matched.
        owner.showSlotStatus(0, AppUtils.clearedFirstSlot);

        // update items if needed
        owner.updateItemsFlag();
    }
}
