package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

class ClearThirdSlotListener implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;
    ClearThirdSlotListener(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Slot index 3 is used for the lookup, the delete and the status message. Keep all three
        // in step.
        String originalSlotName = FavoritesDb.getInUseName(owner.database,
                3);
        // Settings are cleared only when the in-use name matches, ignoring case. A null or empty
        // in-use name, or a null herbDeleteName, never matches.
        if (originalSlotName != null && originalSlotName.length() > 0
                && originalSlotName.equalsIgnoreCase(owner.herbDeleteName)) {
            // clear pref last chosen favorites set
            owner.settingsStore.setThirdSlotName("", owner.database);
            owner.settingsStore.setThirdSlotEnabled(false, owner.database);
        }

        // delete the third slot favorites
        FavoritesDb.deleteFavorite(owner.herbDeleteName, 3, owner.database);
        // The delete and this message happen whether or not the names matched.
        owner.showSlotStatus(3, AppUtils.clearedThirdSlot);

        // update items if needed
        owner.updateItemsFlag();
    }
}
