/*
 * Runs a named background message thread for AnRollView: once its looper is prepared it installs a
 * RollViewHandler for the view, and quit clears the view reference before stopping.
 */
package com.quasafen.anrtfview;

import com.quasafen.activity.MessageThread;

class RollLooperThread extends MessageThread {

	private AnRollView rollView;

	public RollLooperThread(AnRollView rollView, String name) {
		super(name);
		this.rollView = rollView;
	}

	@Override
	public void onLooperPrepared() {
		handler = new RollViewHandler(rollView);
	}

	@Override
	public boolean quit() {
		rollView = null;
		return super.quit();
	}
}
