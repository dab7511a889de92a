package com.quasafen.activity;

/**
 * Command state shared with the views; AnView.onDraw clears pending after every draw.
 */
public class CommandState {

    /**
     * A plain field with no locking, read and written directly by the views.
     */
    public boolean pending;

}// end of class CommandState
