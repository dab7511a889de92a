/*
 * Handles the end of a purchase flow. A failure is traced; on success a purchase of the SKU
 * "undefined.purchase" is passed to consumeItem, and each field of the purchase is traced.
 * queryInventory runs after either outcome so the activity refreshes what it holds.
 */
package com.quasafen.activity;

import com.quasafen.billing.BillingResult;
import com.quasafen.billing.Purchase;
import com.quasafen.billing.PurchaseCallback;

class PurchaseFinishedListener implements PurchaseCallback {

    final AnCommandActivity activity;

    PurchaseFinishedListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onPurchaseFinished(BillingResult result,
                                   Purchase purchase) {
        if (result.isFailure()) {
            AnCommandActivity.logTrace("Purchase: result.isFailure()" + result);
        } else {
            if (purchase.getSku().equals("undefined.purchase")) {
                AnCommandActivity.logTrace("Purchase: strSkuPurchase purchased: " + result);
                // Only the boolean from consumeItem is examined; false is traced as a failed
                // payload check and nothing else changes here.
                if (activity.consumeItem(purchase) == false) {
                    AnCommandActivity.logTrace("Purchase: verifyDeveloperPayload failed");
                } else {
                    AnCommandActivity.logTrace("Purchase: verifyDeveloperPayload ok");
                }
            }
            // This tracing covers any successful SKU, not only the consumed one.
            AnCommandActivity.logTrace("Purchase: strItemType " + purchase.getItemType());
            AnCommandActivity.logTrace("Purchase: strOrderId " + purchase.getOrderId());
            AnCommandActivity.logTrace("Purchase: strPackageName " + purchase.getPackageName());
            AnCommandActivity.logTrace("Purchase: strSku " + purchase.getSku());
            AnCommandActivity.logTrace("Purchase: lPurchaseTime " + purchase.getPurchaseTime());
            AnCommandActivity.logTrace("Purchase: intPurchaseState " + purchase.getPurchaseState());
            AnCommandActivity.logTrace("Purchase: strDeveloperPayload " + purchase.getDeveloperPayload());
            AnCommandActivity.logTrace("Purchase: strToken " + purchase.getToken());
            AnCommandActivity.logTrace("Purchase: strOriginalJson " + purchase.getOriginalJson());
            AnCommandActivity.logTrace("Purchase: strSignature " + purchase.getSignature());
            AnCommandActivity.logTrace("Purchase: bAutoRenewing " + purchase.isAutoRenewing());
        }
        // Sits outside the result check, so failures also trigger a fresh inventory query.
        activity.queryInventory();
    }

} // end of class PurchaseFinishedListener implements PurchaseCallback
