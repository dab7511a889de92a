package com.quasafen.settings;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Strong reference; the dialog keeps the fragment alive while it is showing.
	 */
	final AnSettingsFragment fragment;
	
	ConfirmDialogClickListener(AnSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	// The user clicked the "Ok" button.
	public void onClick(DialogInterface dialog, int id) {
		// Clear the share history.
		fragment.clearShareHistory();
	}
}
