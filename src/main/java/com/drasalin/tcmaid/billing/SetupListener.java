package com.drasalin.tcmaid.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

import java.util.ArrayList;
import java.util.Arrays;

class SetupListener implements IabHelper.OnIabSetupFinishedListener {
	final InventoryListFragment fragment;
	SetupListener(InventoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(MainFragment2.iapSku, "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			this.fragment.showError("Problem setting up in-app billing: " + result);
			return;
		}

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Log.d(MainFragment2.iapSku, "IAP Setup successful. Ready to Querying inventory.");

		// Fill the arraylist of skus with those from the strings.xml
		ArrayList<String> allSkus = new ArrayList<String>();
		allSkus.addAll(Arrays.asList(fragment.getResources()
				.getStringArray(R.array.in_app_sku_array)));
		fragment.skus = allSkus.toArray(new String[allSkus.size()]);

		// Remove any garbage from the List
		MainFragment2.herbList.clear();
		
		// Query the inventory
        try {
            fragment.billingHelper.queryInventoryAsync(fragment.enabled,
                    Arrays.asList(fragment.skus),
                    fragment.queryListener);
        } catch (IllegalStateException
                | NullPointerException e) {
        }

	}
}
