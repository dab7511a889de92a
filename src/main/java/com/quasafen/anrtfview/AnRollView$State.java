package com.quasafen.anrtfview;

import android.os.Parcel;
import android.view.View;

/**
 * Saved-state type that is built with a null Parcel; nothing is read into it.
 */
public class AnRollView$State extends View.BaseSavedState {
	protected AnRollView$State() {
		super((Parcel) null);
	}
}
