/*
 * Completes a purchase started from InventoryListFragment.onItemClick. The response code picks a
 * success flag and a message. For codes 0 and 7, the product at the fragment's selectedPosition is
 * marked purchased, and the matching MainFragment2 flag is set by comparing the product's
 * getDescription() with each SKU string resource. Afterwards purchaseInProgress is cleared, the
 * result is shown in an alert and the wait screen is hidden. Only on success is the adapter
 * rebuilt from herbList and every flag saved through savePurchaseData.
 */
package com.drasalin.tcmaid.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * The fragment whose fields this listener reads and updates.
	 */
	final InventoryListFragment fragment;
	PurchaseListener(InventoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		
		Log.d(MainFragment2.iapSku, "Purchase finished: " + result + ", purchase: "
				+ purchase);
		
		String message = null;
		// Starts false. A code with no case keeps it false and leaves message null, so the alert
		// reads "Error purchasing:" followed by null.
		boolean isSuccess = this.fragment.disabled;
		Log.d(MainFragment2.iapSku, "Response: " + result.getResponse());
		switch(result.getResponse())
		{
			// For these codes the message text comes from the result itself.
			case -1008:
			case -1007:
			case -1006:
			case -1004:
			case -1003:
			case -1002:
			case -1001:
			case -1000:
				isSuccess = this.fragment.disabled;
				message = result.getMessage();
				break;
			// -1005 gets the same message as response 1.
			case -1005:
				isSuccess = this.fragment.disabled;
				message = "Purchase canceled by user!";
				break;
			case 0: // OK
				isSuccess = this.fragment.enabled;
				// Relies on selectedPosition still indexing the tapped product in herbList; the
				// row's Product object itself is updated.
				MainFragment2.herbList.get(this.fragment.selectedPosition).setPurchased(this.fragment.enabled);

				// Update the purchase flag of the selected product
				if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tpwStudyHall_1_SKU))) {
					MainFragment2.hasUserData = this.fragment.enabled; // TPW Western Med Quizzes
				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tpwStudyHall_2_SKU))) {
					MainFragment2.hasPointsData = this.fragment.enabled; // TPW Acupuncture Quizzes

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.sharedFavoritesData_SKU))) {
					MainFragment2.favoriteDataShared = this.fragment.enabled; // Shared Favorite Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tcmNutrition_SKU))) {
					MainFragment2.hasCompareData = this.fragment.enabled; // Tcm Nutrition Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.formulaPronunciation_SKU))) {
					MainFragment2.formulaPronPurchased = this.fragment.enabled; // Formula Pronunciation Data
					
				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.herbPronunciation_SKU))) {
					MainFragment2.hasFieldDisplayFlag = this.fragment.enabled; // Herb Pronunciation Data
					
				} 
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.pointsPronunciation_SKU))) {
					MainFragment2.hasPointsPronData = this.fragment.enabled; // Points Pronunciation Data
					
				} 
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tungPronunciation_SKU))) {
					MainFragment2.hasMateriaData = this.fragment.enabled; // Tung Pronunciation Data
					
				}
				message = "Purchase was successful!";
				break;
			case 1: // User Cancelled
				isSuccess = this.fragment.disabled;
				message = "Purchase canceled by user!";
				break;
			case 3:
				isSuccess = this.fragment.disabled;
				message = "In App Billing is not supported!";
				break;
			case 4:
				isSuccess = this.fragment.disabled;
				message = "Requested product is not available for purchase!";
				break;
			case 5:
				isSuccess = this.fragment.disabled;
				message = "Fatal Error: Invalid Arguments!";
				break;
			case 6:
				isSuccess = this.fragment.disabled;
				message = "Fatal error during the purchase request!";
				break;
			case 7:
				// Response 7 follows the same path as 0, so an owned item is recorded as bought;
				// only the message differs.
				isSuccess = this.fragment.enabled;
				MainFragment2.herbList.get(this.fragment.selectedPosition).setPurchased(this.fragment.enabled);

				// Update the purchase flag of the selected product
				if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tpwStudyHall_1_SKU))) {
					MainFragment2.hasUserData = this.fragment.enabled; // TPW Western Med Quizzes
				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tpwStudyHall_2_SKU))) {
					MainFragment2.hasPointsData = this.fragment.enabled; // TPW Acupuncture Quizzes

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.sharedFavoritesData_SKU))) {
					MainFragment2.favoriteDataShared = this.fragment.enabled; // Shared Favorite Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tcmNutrition_SKU))) {
					MainFragment2.hasCompareData = this.fragment.enabled; // Tcm Nutrition Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.formulaPronunciation_SKU))) {
					MainFragment2.formulaPronPurchased = this.fragment.enabled; // Formula Pronunciation Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.herbPronunciation_SKU))) {
					MainFragment2.hasFieldDisplayFlag = this.fragment.enabled; // Herb Pronunciation Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.pointsPronunciation_SKU))) {
					MainFragment2.hasPointsPronData = this.fragment.enabled; // Points Pronunciation Data

				}
				else if (MainFragment2.herbList.get(this.fragment.selectedPosition).getDescription()
						.equalsIgnoreCase(this.fragment.getString(R.string.tungPronunciation_SKU))) {
					MainFragment2.hasMateriaData = this.fragment.enabled; // Tung Pronunciation Data
					
				}
				message = "Item is already owned!";
				break;
			case 8:
				isSuccess = this.fragment.disabled;
				message = "Failure to consume since item is not owned!";
				break;
			default:
				break;
		}
		
		// Cleared for every outcome, before any dialog, so the next tap can launch a new purchase.
		this.fragment.purchaseInProgress = this.fragment.disabled;
		
		if (!isSuccess) {
			// handle error
			this.fragment.showError("Error purchasing:\n" + message);
			this.fragment.setLoading(false);
		}
		else if (isSuccess) {
			// Congratulations! you're a purchaser!
			this.fragment.showError("Success:\n" + message);
			this.fragment.setLoading(false);
			// Clearing and refilling the adapter redraws the rows, so the changed product picks up
			// the purchased price colour.
			this.fragment.adapter.clear();
			
			for (Product product : this.fragment.getInventoryItems()) {
				this.fragment.adapter.add(product);
			}
			// Saves every flag, not only the one that changed.
			this.fragment.savePurchaseData();
		}
		else {
			Log.d(MainFragment2.iapSku, "Purchase successful.");
		}
	}
	
} //END class PurchaseListener
