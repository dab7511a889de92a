/*
 * Reads the details of the SKU "undefined.purchase" from a finished inventory query and stores its
 * price in the static m_strPrice, so it is shared across AnCommandActivity instances; the other
 * fields are only traced.
 */
package com.quasafen.activity;

import com.quasafen.billing.BillingResult;
import com.quasafen.billing.Inventory;
import com.quasafen.billing.InventoryCallback;
import com.quasafen.billing.SkuDetails;

class SkuDetailsListener implements InventoryCallback {

    final AnCommandActivity activity;

    SkuDetailsListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            AnCommandActivity.logTrace("Query: result.isFailure()" + result);
            // Returns before touching the inventory, so a failed query leaves the previously
            // stored price.
            return;
        }
        SkuDetails sku_details = inventory.getSkuDetails("undefined.purchase");
        // A query result without this SKU yields null and likewise leaves m_strPrice as it was.
        if (sku_details == null) {
            AnCommandActivity.logTrace("Query: sku_details == null");
        } else {
            String strType = sku_details.getType();
            AnCommandActivity.logTrace("Query: strType = " + strType);
            String strPrice = sku_details.getPrice();
            AnCommandActivity.logTrace("Query: strPrice = " + strPrice);
            AnCommandActivity.m_strPrice = strPrice;
            AnCommandActivity.logTrace("Query: lPriceCurrencyCode = " + sku_details.getPriceValue());
            AnCommandActivity.logTrace("Query: strPriceCurrencyCode = " + sku_details.getPriceCurrencyCode());
            AnCommandActivity.logTrace("Query: strTitle = " + sku_details.getTitle());
            AnCommandActivity.logTrace("Query: strDescription = " + sku_details.getDescription());
        }
    }

} // end of class SkuDetailsListener implements InventoryCallback
