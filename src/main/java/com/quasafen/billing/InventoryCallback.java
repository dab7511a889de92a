/*
 * Receives an inventory query's result and inventory; BillingHelper delivers them on the main
 * thread.
 */
package com.quasafen.billing;

public interface InventoryCallback {
    void onQueryFinished(BillingResult result, Inventory inventory);
}
