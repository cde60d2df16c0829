package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.misc.AppUtils;

/**
 * Confirm handler for deleting the slot-two favorite.
 */
class ClearSlotTwoListener implements
        android.content.DialogInterface.OnClickListener {

	final FavoriteListFragment owner;

	ClearSlotTwoListener(FavoriteListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String favoriteInUseName = FavoritesDb.getInUseName(owner.database, 2);

		// In-use settings are reset only when slot two's in-use name equals formulaDeleteName, ignoring
		// case. With a null or empty name this is skipped, but the delete still runs.
		if (favoriteInUseName != null
				&& favoriteInUseName.length() > 0
				&& favoriteInUseName
                .equalsIgnoreCase(owner.formulaDeleteName)) {
			// Clear the settings if the item being cleared is the
			// Favorite in use
			owner.settingsStore.setFavoriteTwoName("",
											  owner.database);
			owner.settingsStore.setFavoriteTwoActive(
                    false, owner.database);
		}

        // The delete always follows; the icon, selection and items flag are refreshed after it.
        FavoritesDb.deleteFavorite(
                owner.formulaDeleteName, 2, owner.database);
		owner.updateFavoriteOnIcon(2, AppUtils.favoriteSlotTwoIcon);
		owner.updateItemsFlag();
	}
}
