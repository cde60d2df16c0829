package com.drasalin.tcmaid;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

/**
 * Sets the static purchase flags from the store inventory and then saves them.
 */
class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    final MainFragment2 fragment;

    InventoryQueryListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Every exception and error thrown here is caught and logged under the IapHelperStuff tag,
        // so a bad inventory never escapes this callback.
        try {
            Log.d(MainFragment2.TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(MainFragment2.TAG, "Failed to query inventory: " + result);
                // On failure every flag keeps its earlier value and nothing is saved.
                return;
            }

            Log.d(MainFragment2.TAG, "Query inventory was successful.");

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.hasUserData) {
                // Each flag can only go from false to true here. A purchase already on file is
                // never cleared by an inventory that lacks it, and the inventory is only asked
                // about flags that are still false.
                MainFragment2.hasUserData = inventory.hasPurchase(fragment.getString(R.string.tpwStudyHall_1_SKU));
            }

            // Each flag is tied to one SKU string resource. Keep each flag paired with its SKU
            // when adding or renaming products.
            Log.d(MainFragment2.TAG, "TPW Western Med Quizzes have " + (MainFragment2.hasUserData ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.hasPointsData) {
                MainFragment2.hasPointsData = inventory.hasPurchase(fragment.getString(R.string.tpwStudyHall_2_SKU));
            }

            Log.d(MainFragment2.TAG, "TPW Acupuncture Quizzes have " + (MainFragment2.hasPointsData ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.favoriteDataShared) {
                MainFragment2.favoriteDataShared = inventory.hasPurchase(fragment.getString(R.string.sharedFavoritesData_SKU));
            }

            Log.d(MainFragment2.TAG, "Shared Favorites Data have " + (MainFragment2.favoriteDataShared ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.hasCompareData) {
                MainFragment2.hasCompareData = inventory.hasPurchase(fragment.getString(R.string.tcmNutrition_SKU));
            }

            Log.d(MainFragment2.TAG, "TcmNutrition has " + (MainFragment2.hasCompareData ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.formulaPronPurchased) {
                MainFragment2.formulaPronPurchased = inventory.hasPurchase(fragment.getString(R.string.formulaPronunciation_SKU));
            }

            Log.d(MainFragment2.TAG, "Formula Pronunciation has " + (MainFragment2.formulaPronPurchased ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.hasFieldDisplayFlag) {
                MainFragment2.hasFieldDisplayFlag = inventory.hasPurchase(fragment.getString(R.string.herbPronunciation_SKU));
            }

            Log.d(MainFragment2.TAG, "Herb Pronunciation has " + (MainFragment2.hasFieldDisplayFlag ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.pointsPronPurchased) {
                MainFragment2.pointsPronPurchased = inventory.hasPurchase(fragment.getString(R.string.pointsPronunciation_SKU));
            }

            Log.d(MainFragment2.TAG, "Points Pronunciation has " + (MainFragment2.pointsPronPurchased ? "been PURCHASED" : "NOT been PURCHASED"));

            // If we already have them on file, we don't need to reset
            if (!MainFragment2.hasMateriaData) {
                MainFragment2.hasMateriaData = inventory.hasPurchase(fragment.getString(R.string.tungPronunciation_SKU));
            }

            Log.d(MainFragment2.TAG, "Tung Pronunciation has " + (MainFragment2.hasMateriaData ? "been PURCHASED" : "NOT been PURCHASED"));

            Log.d(MainFragment2.TAG, "Initial inventory query finished.");

            // Saved only after all seven flags are updated. An exception in any earlier step skips
            // the save, so the saved state is either fully updated or left as before.
            fragment.savePurchaseState();

        } catch (IllegalStateException e) {
            Log.e("IapHelperStuff", "ISE: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e("IapHelperStuff", "E: " + e.getLocalizedMessage());
        } catch (Throwable e) {
            Log.e("IapHelperStuff", "Throw: " + e.getLocalizedMessage());
        }
    }
}
