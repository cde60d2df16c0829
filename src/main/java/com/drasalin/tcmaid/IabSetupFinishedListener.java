/*
 * Runs when in-app billing setup finishes. If the fragment is still attached and setup succeeded,
 * it reads every product id from the in_app_sku_array resource. It then clears the shared herbList
 * and starts an async inventory query whose result goes to the fragment's inventoryListener.
 */
package com.drasalin.tcmaid;

import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

import java.util.ArrayList;
import java.util.Arrays;

class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    final MainFragment2 fragment;

    IabSetupFinishedListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {

        try {

            Log.d(MainFragment2.TAG, "Setup finished.");

            // getResources and getString need an attached fragment, so a detached one is only
            // logged and nothing is queried.
            if (fragment.getActivity() == null || fragment.isAdded() == false) {
                Log.e(MainFragment2.TAG, "Unable to attach to context!");

            } else {

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    Log.d(MainFragment2.TAG, "Problem setting up in-app billing: " + result);
                    // A failed setup stops here, leaving herbList and purchase flags untouched.
                    return;
                }

                Log.d(MainFragment2.TAG, "IAP Setup successful. Ready to Querying inventory.");

                ArrayList<String> allSKUs = new ArrayList<String>();
                allSKUs.addAll(Arrays.asList(fragment.getResources().getStringArray(R.array.in_app_sku_array)));

                String[] skuArray = allSKUs.toArray(new String[allSKUs.size()]);

                // Emptied before the query so results from the new inventory are not added to old
                // entries.
                MainFragment2.herbList.clear();

                fragment.billingHelper.queryInventoryAsync(fragment.enabled, Arrays.asList(skuArray), fragment.inventoryListener);
            }

        } catch (java.lang.IllegalStateException e) {
            Log.e(MainFragment2.TAG, "Unable to attach to context! Caught IllegalStateException");
        }
    }
}
