package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

/**
 * Confirm handler for deleting the slot-five favorite.
 */
class ClearSlotFiveListener implements
        android.content.DialogInterface.OnClickListener {

	final FavoriteListFragment owner;

	ClearSlotFiveListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String favoriteInUseName = FavoritesDb.getInUseName(owner.database, 5);

		// The in-use settings are reset only if slot five's in-use name matches tungDeleteName,
		// ignoring case. A null or empty name skips the reset, but the delete still runs.
		if (favoriteInUseName != null
				&& favoriteInUseName.length() > 0
				&& favoriteInUseName
                .equalsIgnoreCase(owner.tungDeleteName)) {
			// Clear the settings if the item being cleared is the
			// Favorite in use
			owner.settingsStore.setFavoriteFiveName("",
											  owner.database);
			owner.settingsStore.setFavoriteFiveActive(
                    false, owner.database);
		}

        // The delete always happens; the icon, selection and items flag are refreshed afterwards.
        FavoritesDb.deleteFavorite(owner.tungDeleteName,
										   5, owner.database);
		owner.updateFavoriteOnIcon(5, AppUtils.favoriteSlotFiveIcon);
		owner.updateItemsFlag();
	}
}
