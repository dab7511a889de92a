package com.quasafen.billing;

/**
 * What the store reports as owned and offered. The store of BillingHelper holds nothing, so this
 * inventory has no purchase and no product details.
 */
public class Inventory {

    /**
     * Follows getPurchase, so it stays false for every sku while getPurchase returns null.
     */
    public boolean hasPurchase(String sku) {
        return getPurchase(sku) != null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
