/*
 * Receives an inventory query result and, only when the query succeeded, hands the inventory to
 * the owning activity's onInventoryUpdated; on failure the result is traced and the activity is
 * not called.
 */
package com.quasafen.activity;

import com.quasafen.billing.BillingResult;
import com.quasafen.billing.Inventory;
import com.quasafen.billing.InventoryCallback;

class InventoryListener implements InventoryCallback {

    final AnCommandActivity activity;

    InventoryListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            AnCommandActivity.logTrace("QueryInventory: result.isFailure()" + result);
        } else {
            activity.onInventoryUpdated(inventory);
        }
    }

}// end of class InventoryListener implements InventoryCallback
