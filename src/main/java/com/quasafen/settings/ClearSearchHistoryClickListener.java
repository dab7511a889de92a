package com.quasafen.settings;

import android.preference.Preference;

import java.lang.ref.WeakReference;

class ClearSearchHistoryClickListener implements Preference.OnPreferenceClickListener  {
	/**
	 * Weak, so this listener does not prolong the fragment's life.
	 */
	private final WeakReference<AnSettingsFragment> fragmentRef;
     
	public ClearSearchHistoryClickListener(AnSettingsFragment activity) {
		fragmentRef = new WeakReference<AnSettingsFragment>(activity);
	}
	public boolean handleMenuClick(AnSettingsFragment fragment, Preference prefType) {
		
		return fragment.showClearSearchHistoryDialog();
	}
	
	@Override
	public boolean onPreferenceClick(Preference prefType) {
		boolean result;
		
		// Get a strong reference from the weak reference.
		AnSettingsFragment fragment = fragmentRef.get();
		
		if ( fragment == null ) {
			AnSettingsFragment.logDebug("fragment == null");
			// A collected fragment means the click is left unhandled.
			result = false;
		}
		else {
			result = handleMenuClick(fragment, prefType);
		}
		return result;
	}
}
