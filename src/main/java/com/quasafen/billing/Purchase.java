/*
 * Holds one purchase record as immutable values set once in the constructor. Each getter returns
 * its field unchanged, and toString shows the item type with the raw JSON text.
 */
package com.quasafen.billing;

/**
 * One purchase as the store reports it.
 */
public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    /**
     * Kept as the int it was given; no range is checked here.
     */
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    /**
     * Stored as received; this class never parses it, so the other fields are not derived from it.
     */
    private final String originalJson;
    private final String signature;
    private final boolean autoRenewing;

    /**
     * Stores the arguments in the order given, with no checks, so a null string stays null and its
     * getter returns null.
     */
    public Purchase(String itemType, String orderId, String packageName, String sku,
                    long purchaseTime, int purchaseState, String developerPayload, String token,
                    String originalJson, String signature, boolean autoRenewing) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
        this.originalJson = originalJson;
        this.signature = signature;
        this.autoRenewing = autoRenewing;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so this never throws on missing
        // values.
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
