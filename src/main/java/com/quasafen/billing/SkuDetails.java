/*
 * Holds one product's offer details as immutable values set in the constructor, each returned
 * unchanged by its getter.
 */
package com.quasafen.billing;

/**
 * The details of one product as the store offers it.
 */
public class SkuDetails {

    private final String type;
    private final String price;
    /**
     * Micro-units, so a price of 1.99 in the currency is held as 1990000.
     */
    private final long priceValue;
    /**
     * Names the currency that priceValue counts in; both are stored as given and never checked
     * against price.
     */
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetails(String type, String price, long priceValue, String priceCurrencyCode,
                      String title, String description) {
        this.type = type;
        this.price = price;
        this.priceValue = priceValue;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The price in micro-units of the currency.
     */
    public long getPriceValue() {
        return priceValue;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
