/*
 * Receives the result of consuming an in-app purchase through IabHelper. It logs each step under
 * the MainFragment2.iapSku tag and reports failures through the owning InventoryListFragment's
 * showError.
 */
package com.drasalin.tcmaid.billing;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.drasalin.tcmaid.MainFragment2;

class ConsumeListener implements IabHelper.OnConsumeFinishedListener {
    final InventoryListFragment owner;
    ConsumeListener(final InventoryListFragment f) {
        owner = f;
    }
    // Called when consumption is complete
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d (MainFragment2.iapSku, "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (result.isSuccess()) {
            Log.d (MainFragment2.iapSku, "Consumption successful. Provisioning.");
        }
        else {
            owner.showError("Error while consuming: " + result);
        }
        // Runs after success and failure alike, so every consume callback clears the owner's busy
        // state.
        owner.setBusy(false);
        Log.d (MainFragment2.iapSku, "End consumption flow.");
    }
}
