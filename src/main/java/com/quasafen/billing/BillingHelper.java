package com.quasafen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Plain stand-in for the Play billing service, which is not available here and is not rebuilt.
 * It answers as a store where nothing was bought: an inventory query succeeds with an empty
 * inventory (no purchase, no price), a purchase flow ends in a failure, a consume fails, and no
 * activity result is a billing result. Nothing here lets the app pass as paid.
 * Callbacks are delivered later on the main thread, as the listeners that receive them expect.
 */
public class BillingHelper {

    /**
     * 0 is the success code; BillingResult.isFailure treats every other value as a failure.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * Every callback is posted to the main looper, so none ever runs inside the call that
     * requested it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept; nothing in this class uses it.
     */
    public BillingHelper(Context context) {
    }

    /**
     * Drops the callbacks not yet delivered, so none reaches an activity that has been released.
     */
    public void dispose() {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void queryInventoryAsync(InventoryCallback callback) {
        // The same as a query without product details and without extra products.
        queryInventoryAsync(false, null, callback);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final InventoryCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success with an empty inventory, so hasPurchase is false for every product.
                callback.onQueryFinished(new BillingResult(RESPONSE_OK, "Inventory query successful"),
                        new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseCallback callback, String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The purchase passed on is null, so listeners must check isFailure before using
                // it.
                callback.onPurchaseFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
                        "Purchases are not available"), null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The purchase is handed back unchanged, together with the not-owned failure.
                callback.onConsumeFinished(purchase, new BillingResult(RESPONSE_ITEM_NOT_OWNED,
                        "Item not owned"));
            }
        });
    }

    /**
     * No purchase flow is ever started through an activity, so no result is a billing result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
