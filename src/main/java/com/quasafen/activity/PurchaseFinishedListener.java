package com.quasafen.activity;

import com.quasafen.billing.BillingResult;
import com.quasafen.billing.Purchase;
import com.quasafen.billing.PurchaseCallback;

/**
 * Handles a finished purchase: consumes the known product, logs the purchase fields, then
 * refreshes the inventory.
 */
class PurchaseFinishedListener implements PurchaseCallback {

    final AnCommandActivity activity;

    PurchaseFinishedListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onPurchaseFinished(BillingResult result,
                                   Purchase purchase) {
        if (result.isFailure()) {
            AnCommandActivity.logBilling("Purchase: result.isFailure()" + result);
        } else {
            // Only this product is consumed; any other product is logged but kept.
            if (purchase.getSku().equals("undefined.purchase")) {
                AnCommandActivity.logBilling("Purchase: strSkuPurchase purchased: " + result);
                // A false result is logged as a payload verification failure.
                if (activity.consumeItem(purchase) == false) {
                    AnCommandActivity.logBilling("Purchase: verifyDeveloperPayload failed");
                } else {
                    AnCommandActivity.logBilling("Purchase: verifyDeveloperPayload ok");
                }
            }
            AnCommandActivity.logBilling("Purchase: strItemType " + purchase.getItemType());
            AnCommandActivity.logBilling("Purchase: strOrderId " + purchase.getOrderId());
            AnCommandActivity.logBilling("Purchase: strPackageName " + purchase.getPackageName());
            AnCommandActivity.logBilling("Purchase: strSku " + purchase.getSku());
            AnCommandActivity.logBilling("Purchase: lPurchaseTime " + purchase.getPurchaseTime());
            AnCommandActivity.logBilling("Purchase: intPurchaseState " + purchase.getPurchaseState());
            AnCommandActivity.logBilling("Purchase: strDeveloperPayload " + purchase.getDeveloperPayload());
            AnCommandActivity.logBilling("Purchase: strToken " + purchase.getToken());
            AnCommandActivity.logBilling("Purchase: strOriginalJson " + purchase.getOriginalJson());
            AnCommandActivity.logBilling("Purchase: strSignature " + purchase.getSignature());
            AnCommandActivity.logBilling("Purchase: bAutoRenewing " + purchase.isAutoRenewing());
        }
        // Runs on failure too, so the inventory state is re-read after every purchase attempt.
        activity.queryInventory();
    }

} // end of class PurchaseFinishedListener implements PurchaseCallback
