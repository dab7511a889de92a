/*
 * Holds one empty static method, called where a branch must do something but has no work.
 */
package com.quasafen.activity;

public class NoOp {

    public static final void doNothing() {
    }

}
