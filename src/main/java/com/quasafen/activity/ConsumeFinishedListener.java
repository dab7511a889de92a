/*
 * Receives the result of consuming a purchase. A failure is only traced; on success the consumed
 * purchase is traced and the owning activity queries the inventory again so it sees the
 * consumption, while a failure triggers no new query.
 */
package com.quasafen.activity;

import com.quasafen.billing.BillingResult;
import com.quasafen.billing.ConsumeCallback;
import com.quasafen.billing.Purchase;

class ConsumeFinishedListener implements ConsumeCallback {

    final AnCommandActivity activity;

    ConsumeFinishedListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        if (result.isFailure()) {
            AnCommandActivity.logTrace("Consume: result.isFailure()" + result);
        } else {
            AnCommandActivity.logTrace("Consume: consumed:" + purchase);
            activity.queryInventory();
        }
    }

} // end of class ConsumeFinishedListener implements ConsumeCallback
