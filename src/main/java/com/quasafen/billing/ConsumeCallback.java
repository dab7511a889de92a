/*
 * Receives the outcome of consuming a purchase; BillingHelper calls it on the main thread.
 */
package com.quasafen.billing;

public interface ConsumeCallback {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
