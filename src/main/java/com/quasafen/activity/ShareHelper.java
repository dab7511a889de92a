package com.quasafen.activity;

/**
 * Holds an intentionally empty callback for branches that take no action.
 */
public class ShareHelper {

    public static final void doNothing() {
    }

}
