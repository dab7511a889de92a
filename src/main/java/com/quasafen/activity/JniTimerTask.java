package com.quasafen.activity;

import java.lang.ref.WeakReference;

/**
 * The activity's one-second native timer tick. runJniTimer posts this runnable again.
 */
class JniTimerTask implements Runnable {
	/**
	 * Weak, so a pending tick does not keep the activity alive after it is finished.
	 */
	private final WeakReference activityRef;

	JniTimerTask(AnViewerActivity activity) {
		super();
		activityRef = new WeakReference(activity);
	}

	@Override
	public void run() {
		AnViewerActivity activity = (AnViewerActivity) activityRef.get();
		// Does nothing if the activity has been collected, so a late tick is harmless.
		if (activity != null) {
			activity.runJniTimer();
		}
	}
};
