/*
 * Message handler for the roll looper thread that holds AnRollView weakly; handleMessage drops
 * messages once the view has been collected and otherwise passes them to dispatchMessage.
 */
package com.quasafen.anrtfview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
class RollViewHandler extends Handler {
	private final WeakReference viewRef;

	public RollViewHandler(AnRollView rollView) {
		super();
		viewRef = new WeakReference(rollView);
	}

	/**
	 * A two-argument overload, not the framework's single-argument dispatchMessage; code 0 and
	 * every other code only reach AnRollView.logStarted, whose body is empty.
	 */
	public void dispatchMessage(AnRollView rollView, Message msg) {
		switch (msg.what) {
			case 0:
				AnRollView.logStarted("what_rollNone");
				break;
			default:
				AnRollView.logStarted("unrecognised msg.what");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		AnRollView rollView = (AnRollView) viewRef.get();
		if (rollView == null) {
			AnRollView.logStarted("roll_view == null");
		} else {
			dispatchMessage(rollView, msg);
		}
	}
}
