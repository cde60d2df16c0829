/*
 * Turns the store's inventory answer into the product list. It runs after SetupListener has
 * cleared herbList and asked for the SKUs in in_app_sku_array. On failure it shows an alert and
 * returns, so the flags, herbList, adapter and wait screen stay as they were. On success it
 * handles eight products in a fixed order. Each sets a MainFragment2 ownership flag from
 * hasPurchase and, when the store returned details for that SKU, appends a Product to herbList, so
 * this order becomes the row order. Finally it adds herbList's products to the adapter, updates
 * the label, hides the wait screen and saves the flags.
 */
package com.drasalin.tcmaid.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.SkuDetails;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

class QueryListener implements IabHelper.QueryInventoryFinishedListener {
	/**
	 * The fragment whose adapter, label and helpers this listener uses.
	 */
	final InventoryListFragment fragment;
	QueryListener(InventoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		
		Log.d(MainFragment2.iapSku, "Query inventory finished.");
		if (result.isFailure()) {
			this.fragment.showError("Failed to query inventory: " + result);
			return;
		}
		Log.d(MainFragment2.iapSku, "Query inventory was successful.");
		/*************************************************************************
		 * Check for TPW Western Med Quiz data
		 ************************************************************************/
		MainFragment2.hasUserData = inventory.hasPurchase(this.fragment
				.getString(R.string.tpwStudyHall_1_SKU));
		// tpwStudyHall_1_SKU drives hasUserData, which savePurchaseData stores under the
		// tpwStudyHall_1 key.
		Log.d(MainFragment2.iapSku, "TPW Western Med Quizzes have "
				+ ((MainFragment2.hasUserData) ? "been PURCHASED"
						: "NOT been PURCHASED"));
		
		// Null details mean the store returned nothing for this SKU: the product gets no row, but
		// the flag above is still set. Every block below follows the same rule.
		SkuDetails tpwDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.tpwStudyHall_1_SKU));
		Product tpwProduct;
		if (tpwDetails != null) {
			// Title and text come from string resources, price and SKU from the store details, and
			// the icon from a drawable.
			tpwProduct = new Product(
					this.fragment.getString(R.string.studyHall_1_QuizProductTitle),
					this.fragment.getString(R.string.studyHall_1_QuizProductStr),
					tpwDetails.getPrice(),
					tpwDetails.getSku(),
					R.drawable.tpwstudyhall_1);
			// Already-owned products are marked here so the adapter draws them in the purchased
			// colour.
			tpwProduct.setPurchased(MainFragment2.hasUserData);
			// The order of appending sets the row position that onItemClick and PurchaseListener
			// use as an index.
			MainFragment2.herbList.add(tpwProduct);
		}
		/*************************************************************************
		 * Check for Acupuncture Quiz data
		 ************************************************************************/
		MainFragment2.hasPointsData = inventory.hasPurchase(this.fragment
				.getString(R.string.tpwStudyHall_2_SKU));
		// tpwStudyHall_2_SKU drives hasPointsData, which is saved under tpwStudyHall_2.
		Log.d(MainFragment2.iapSku, "TPW Acupuncture Quizzes have "
				+ ((MainFragment2.hasPointsData) ? "been PURCHASED"
						: "NOT been PURCHASED"));
		
		SkuDetails acudeckDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.tpwStudyHall_2_SKU));
		Product acuDeckProduct;

		if (acudeckDetails != null) {
			acuDeckProduct = new Product(
					this.fragment.getString(R.string.studyHall_2_QuizProductTitle),
					this.fragment.getString(R.string.studyHall_2_QuizProductStr),
					acudeckDetails.getPrice(),
					acudeckDetails.getSku(),
					R.drawable.tpwstudyhall_2);
			acuDeckProduct.setPurchased(MainFragment2.hasPointsData);
			MainFragment2.herbList.add(acuDeckProduct);
		}
		/*************************************************************************
		 * Check for Shared Favorites Data
		 ************************************************************************/
		MainFragment2.favoriteDataShared = inventory.hasPurchase(this.fragment
				.getString(R.string.sharedFavoritesData_SKU));
		// sharedFavoritesData_SKU drives favoriteDataShared, which is saved under
		// sharedFavoriteData.
		Log.d(MainFragment2.iapSku, "Shared Favorites Data have "
				+ ((MainFragment2.favoriteDataShared) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails sharedFavoritesDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.sharedFavoritesData_SKU));
		Product sharedFavoritesProduct;
		if (sharedFavoritesDetails != null) {
			sharedFavoritesProduct = new Product(
					this.fragment.getString(R.string.sharedFavoritesDataProductTitle),
					this.fragment.getString(R.string.sharedFavoritesDataProductStr),
					sharedFavoritesDetails.getPrice(),
					sharedFavoritesDetails.getSku(),
					R.drawable.sharedfavoritedata);
			sharedFavoritesProduct.setPurchased(MainFragment2.favoriteDataShared);
			MainFragment2.herbList.add(sharedFavoritesProduct);
		}
		/*************************************************************************
		 * Check for Tcm Nutrition data
		 ************************************************************************/
		MainFragment2.hasCompareData = inventory.hasPurchase(this.fragment
				.getString(R.string.tcmNutrition_SKU));
		// tcmNutrition_SKU drives hasCompareData, which is saved under tcmnutrition.
		Log.d(MainFragment2.iapSku, "TcmNutrition has "
				+ ((MainFragment2.hasCompareData) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails tcmDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.tcmNutrition_SKU));
		Product tcmProduct;

		if (tcmDetails != null) {
			tcmProduct = new Product(
					this.fragment.getString(R.string.tcmNutritionProductTitle),
					this.fragment.getString(R.string.tcmNutritionProductStr),
					tcmDetails.getPrice(),
					tcmDetails.getSku(),
					R.drawable.tcmnutrition);
			tcmProduct.setPurchased(MainFragment2.hasCompareData);
			MainFragment2.herbList.add(tcmProduct);
		}
		/*************************************************************************
		 * Check for Formula Pronunciation data
		 ************************************************************************/
		MainFragment2.formulaPronPurchased = inventory.hasPurchase(this.fragment
				.getString(R.string.formulaPronunciation_SKU));
		// formulaPronunciation_SKU drives formulaPronPurchased, which is saved under formulapron.
		Log.d(MainFragment2.iapSku, "Formula Pronunciation has "
				+ ((MainFragment2.formulaPronPurchased) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails formulaDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.formulaPronunciation_SKU));
		Product formulaProduct;
		
		if (formulaDetails != null) {
			formulaProduct = new Product(
					this.fragment.getString(R.string.formulaPronunciationProductTitle),
					this.fragment.getString(R.string.formulaPronunciationProductStr),
					formulaDetails.getPrice(),
					formulaDetails.getSku(),
					R.drawable.formulapron);
			formulaProduct.setPurchased(MainFragment2.formulaPronPurchased);
			MainFragment2.herbList.add(formulaProduct);
		}
		/*************************************************************************
		 * Check for Herb Pronunciation data
		 ************************************************************************/
		MainFragment2.hasFieldDisplayFlag = inventory.hasPurchase(this.fragment
				.getString(R.string.herbPronunciation_SKU));
		// herbPronunciation_SKU drives hasFieldDisplayFlag, which is saved under herbpron.
		Log.d(MainFragment2.iapSku, "Herb Pronunciation has "
				+ ((MainFragment2.hasFieldDisplayFlag) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails herbDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.herbPronunciation_SKU));
		Product herbProduct;
		if (herbDetails != null) {
			herbProduct = new Product(
					this.fragment.getString(R.string.herbPronunciationProductTitle),
					this.fragment.getString(R.string.herbPronunciationProductStr),
					herbDetails.getPrice(),
					herbDetails.getSku(),
					R.drawable.herbpron);
			herbProduct.setPurchased(MainFragment2.hasFieldDisplayFlag);
			MainFragment2.herbList.add(herbProduct);
		}
		/*************************************************************************
		 * Check for Points Pronunciation data
		 ************************************************************************/
		MainFragment2.hasPointsPronData = inventory.hasPurchase(this.fragment
				.getString(R.string.pointsPronunciation_SKU));
		// pointsPronunciation_SKU drives hasPointsPronData, which is saved under pointspron.
		Log.d(MainFragment2.iapSku, "Points Pronunciation has "
				+ ((MainFragment2.hasPointsPronData) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails pointsDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.pointsPronunciation_SKU));
		Product pointsProduct;
		if (pointsDetails != null) {
			pointsProduct = new Product(
					this.fragment.getString(R.string.pointsPronunciationProductTitle),
					this.fragment.getString(R.string.pointsPronunciationProductStr),
					pointsDetails.getPrice(),
					pointsDetails.getSku(),
					R.drawable.pointspron);
			pointsProduct.setPurchased(MainFragment2.hasPointsPronData);
			MainFragment2.herbList.add(pointsProduct);
		}
		/*************************************************************************
		 * Check for Tung Pronunciation data
		 ************************************************************************/
		MainFragment2.hasMateriaData = inventory.hasPurchase(this.fragment
				.getString(R.string.tungPronunciation_SKU));
		// tungPronunciation_SKU drives hasMateriaData, which is saved under tungpron.
		Log.d(MainFragment2.iapSku, "Tung Pronunciation has "
				+ ((MainFragment2.hasMateriaData) ? "been PURCHASED"
				: "NOT been PURCHASED"));
		
		SkuDetails tungDetails = inventory
				.getSkuDetails(this.fragment.getString(R.string.tungPronunciation_SKU));
		Product tungProduct;
		if (tungDetails != null) {
			tungProduct = new Product(
					this.fragment.getString(R.string.tungPronunciationProductTitle),
					this.fragment.getString(R.string.tungPronunciationProductStr),
					tungDetails.getPrice(),
					tungDetails.getSku(),
					R.drawable.tungpron);
			tungProduct.setPurchased(MainFragment2.hasMateriaData);
			MainFragment2.herbList.add(tungProduct);
		}
		
		Log.d(MainFragment2.iapSku, "Initial inventory query finished.");

		// Products are added to whatever rows the adapter already holds, since the adapter is not
		// cleared here. For example, if the store returned details for three of the eight SKUs,
		// three rows are added.
		for (Product product : this.fragment.getInventoryItems())
			this.fragment.adapter.add(product);

		// The label is updated and the wait screen hidden only after the rows are in place.
		this.fragment.loadingText.setText(this.fragment.getString(R.string.loaded_products));
		this.fragment.setLoading(false);
		
		// Save all the purchase data
		this.fragment.savePurchaseData();

	}
}
