package com.quasafen.activity;

/**
 * The activity's background looper thread.
 */
class LooperThread extends MessageThread {

	/**
	 * Not final, because quit clears it; it is null after quit.
	 */
	private AnViewerActivity activity;

	public LooperThread(AnViewerActivity activity, String name) {
		super(name);
		this.activity = activity;
	}

	@Override
	public boolean quit() {
		// Drops the activity reference before quitting so the thread no longer holds it.
		activity = null;
		return super.quit();
	}
}
