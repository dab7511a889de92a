package com.quasafen.antreeview;

import android.os.Parcel;
import android.view.View;

/**
 * Saved-state type for the tree view, built with no parcel so it starts with no superclass state.
 */
public class AnTreeView$State extends View.BaseSavedState
{

    protected AnTreeView$State()
    {
        super((Parcel) null);
    }
}
