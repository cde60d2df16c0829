package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

/**
 * Confirm handler for deleting the slot-four favorite.
 */
class ClearSlotFourListener implements
        android.content.DialogInterface.OnClickListener {

	final FavoriteListFragment owner;

	ClearSlotFourListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String favoriteInUseName = FavoritesDb.getInUseName(owner.database, 4);

		// Settings are cleared only when slot four's in-use name matches pointDeleteName, ignoring
		// case. A null or empty in-use name skips this step, and the delete still happens.
		if (favoriteInUseName != null
				&& favoriteInUseName.length() > 0
				&& favoriteInUseName
                .equalsIgnoreCase(owner.pointDeleteName)) {
			// Clear the settings if the item being cleared is the
			// Favorite in use
			owner.settingsStore.setFavoriteFourName("",
											  owner.database);
			owner.settingsStore.setFavoriteFourActive(
                    false, owner.database);
		}

        // The delete always runs; the icon, selection and items flag are refreshed afterwards.
        FavoritesDb.deleteFavorite(
                owner.pointDeleteName, 4, owner.database);
		owner.updateFavoriteOnIcon(4, AppUtils.favoriteSlotFourIcon);
		owner.updateItemsFlag();
	}
}
