package com.quasafen.settings;

import android.content.DialogInterface;

class ActionDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Holds the fragment strongly, unlike the preference click listeners, which hold a weak
	 * reference.
	 */
	final AnSettingsFragment fragment;
	
	ActionDialogClickListener(AnSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	// The user clicked the "Ok" button.
	public void onClick(DialogInterface dialog, int id) {
		// Clear the search history.
		fragment.clearSearchHistory();
	}
}
