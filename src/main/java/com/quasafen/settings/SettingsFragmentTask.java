package com.quasafen.settings;

import java.lang.ref.WeakReference;

/**
 * One tick of the settings debug timer; each posted run calls onDebugTimer at most once.
 */
class SettingsFragmentTask implements Runnable {
	/**
	 * Weak, so a posted runnable does not keep the fragment alive. If the fragment has been
	 * collected, run does nothing.
	 */
	private final WeakReference<AnSettingsFragment> fragmentRef;

	SettingsFragmentTask(AnSettingsFragment fragment) {
		fragmentRef = new WeakReference<AnSettingsFragment>(fragment);
	}

	@Override
	public void run() {
		AnSettingsFragment fragment = fragmentRef.get();
		if ( fragment == null ) {
			return;
		}

		fragment.onDebugTimer();
	}
}
