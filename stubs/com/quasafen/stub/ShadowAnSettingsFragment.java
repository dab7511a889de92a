// Stands in for the native engine, which is not in this repository: routes the settings
// fragment's native methods to the plain Engine's settings.
package com.quasafen.stub;

import android.content.SharedPreferences;

import com.quasafen.settings.AnSettingsFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AnSettingsFragment.class, isInAndroidSdk = false)
public class ShadowAnSettingsFragment {
	@Implementation protected int GetSharedPreferenceCurrentIntJni(String key) { return Engine.get().setting(key); }
	@Implementation protected int GetSharedPreferenceDefaultIntJni(String key) { return Engine.get().defaultSetting(key); }
	@Implementation protected String GetSharedPreferenceCurrentStringJni(String key) { return Engine.get().stringSetting(key); }
	@Implementation protected String GetSharedPreferenceDefaultStringJni(String key) { return null; }
	@Implementation protected void OnSharedPreferenceChangedJni(SharedPreferences preferences, String key) {
		Engine.get().preferenceChanged(preferences, key);
	}
}
