/*
 * Handles a click on the clear search history preference by asking the settings fragment to show
 * its confirmation dialog. The fragment is held weakly, so a click after it has gone is logged and
 * returns false.
 */
package com.quasafen.settings;

import android.preference.Preference;

import java.lang.ref.WeakReference;

class ClearSearchHistoryClickListener implements Preference.OnPreferenceClickListener  {
	private final WeakReference<AnSettingsFragment> fragmentRef;
     
	public ClearSearchHistoryClickListener(AnSettingsFragment fragment) {
		fragmentRef = new WeakReference<AnSettingsFragment>(fragment);
	}
	/**
	 * The fragment's answer is returned unchanged, and true marks the click as handled.
	 */
	public boolean handleClick(AnSettingsFragment fragment, Preference preference) {
		
		return fragment.showClearSearchHistoryDialog();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result;
		
		// Get a strong reference from the weak reference.
		AnSettingsFragment fragment = fragmentRef.get();
		
		// Covers the fragment having been collected while this listener stayed attached.
		if ( fragment == null ) {
			AnSettingsFragment.logDebug("fragment == null");
			result = false;
		}
		else {
			result = handleClick(fragment, preference);
		}
		return result;
	}
}
