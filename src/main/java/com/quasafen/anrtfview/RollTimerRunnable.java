/*
 * Timer task that holds AnRollView only weakly, so a queued post doesn't keep the view alive, and
 * calls onTimer only while the view still exists.
 */
package com.quasafen.anrtfview;

import java.lang.ref.WeakReference;

class RollTimerRunnable implements Runnable {
	private final WeakReference viewRef;

	RollTimerRunnable(AnRollView rollView) {
		super();
		viewRef = new WeakReference(rollView);
	}

	@Override
	public void run() {
		AnRollView rollView = (AnRollView) viewRef.get();
		if (rollView != null) {
			rollView.onTimer();
		}
	}
};
