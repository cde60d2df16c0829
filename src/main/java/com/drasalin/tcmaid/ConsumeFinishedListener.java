/*
 * Receives the result of an in-app billing consume call and only writes the purchase, the result
 * and the outcome to the debug log under MainFragment2.TAG. No purchase state is changed here,
 * whether consumption succeeded or failed.
 */
package com.drasalin.tcmaid;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    final MainFragment2 fragment;

    ConsumeFinishedListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(MainFragment2.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) {
            Log.d(MainFragment2.TAG, "Consumption successful. Provisioning.");
        } else {
            Log.d(MainFragment2.TAG, "Error while consuming: " + result);
        }
        Log.d(MainFragment2.TAG, "End consumption flow.");
    }
}
