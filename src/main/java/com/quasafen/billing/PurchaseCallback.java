/*
 * Receives a purchase flow's outcome; BillingHelper passes a null purchase with its failure
 * result.
 */
package com.quasafen.billing;

public interface PurchaseCallback {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
