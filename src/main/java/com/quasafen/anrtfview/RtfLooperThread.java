/*
 * Runs a named background message thread for AnRtfView: once its looper is prepared it installs an
 * RtfViewHandler for the view, and quit clears the view reference before stopping.
 */
package com.quasafen.anrtfview;

import com.quasafen.activity.MessageThread;

class RtfLooperThread extends MessageThread {

	private AnRtfView rtfView;

	public RtfLooperThread(AnRtfView rtfView, String name) {
		super(name);
		this.rtfView = rtfView;
	}

	@Override
	public void onLooperPrepared() {
		handler = new RtfViewHandler(rtfView);
	}

	@Override
	public boolean quit() {
		rtfView = null;
		return super.quit();
	}
}
