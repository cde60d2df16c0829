// Stand-in for IabHelper of the in-app billing helpers (com.android.vending.billing.util), which no
// registry serves. It talks to com.android.vending.billing.PlayStoreBilling (the store's stand-in)
// instead of the Play Store: set-up succeeds, the inventory lists each product asked for with the
// store's price and the products the store reports as owned (none outside tests), and a purchase
// ends unpaid, reported as the real helper reports a purchase screen the user closed. The key is not
// used. Results arrive later on the main thread, as with the real helper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBilling;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    boolean debugLog;
    boolean setupDone;
    boolean disposed;
    boolean asyncInProgress;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        handler.post(new Runnable() {
            public void run() {
                if (disposed) return;
                setupDone = true;
                if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
        asyncInProgress = true;
        handler.post(new Runnable() {
            public void run() {
                asyncInProgress = false;
                if (disposed) return;
                Inventory inv = new Inventory();
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        inv.skuMap.put(sku, new SkuDetails(sku, PlayStoreBilling.PRICE));
                        if (PlayStoreBilling.isOwned(sku)) inv.purchaseMap.put(sku, new Purchase(sku));
                    }
                }
                log("Inventory: " + inv.skuMap.keySet() + " owned " + inv.purchaseMap.keySet());
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        asyncInProgress = true;
        handler.post(new Runnable() {
            public void run() {
                asyncInProgress = false;
                if (disposed) return;
                IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
                log("Purchase of " + sku + ": " + result);
                if (listener != null) listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    void log(String msg) {
        if (debugLog) Log.d("IabHelper", msg);
    }
}
