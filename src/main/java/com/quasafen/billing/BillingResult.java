package com.quasafen.billing;

/**
 * The outcome of a billing request: a response code (0 is success) and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Any nonzero code, including unknown ones, counts as a failure.
     */
    public boolean isFailure() {
        return response != BillingHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
