/*
 * Handles a click on the preference that resets settings by asking the settings fragment to show
 * its confirmation dialog. The fragment is held only weakly, so this listener does not keep it
 * alive; once it is gone, a click is logged and reported as not handled.
 */
package com.quasafen.settings;

import android.preference.Preference;

import java.lang.ref.WeakReference;

class ClearPreferencesClickListener implements Preference.OnPreferenceClickListener  {
	private final WeakReference<AnSettingsFragment> fragmentRef;
     
	public ClearPreferencesClickListener(AnSettingsFragment fragment) {
		fragmentRef = new WeakReference<AnSettingsFragment>(fragment);
	}
	/**
	 * The fragment's result becomes the click result, where true marks the click as handled.
	 */
	public boolean handleClick(AnSettingsFragment fragment, Preference preference) {
		
		return fragment.showClearPreferencesDialog();
		
	} // handleClick
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Get a strong reference from the weak reference.
		AnSettingsFragment fragment = fragmentRef.get();
		boolean result;
		
		// After the fragment has been collected, the click logs and returns false.
		if ( fragment == null ) {
			AnSettingsFragment.logDebug("fragment == null");
			result = false;
		}
		else {
			result = handleClick(fragment, preference);
		}
		
		return result;
	} // onPreferenceClick
} // ClearPreferencesClickListener
