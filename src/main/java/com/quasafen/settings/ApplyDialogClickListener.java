package com.quasafen.settings;

import android.content.DialogInterface;

class ApplyDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * Strong reference held for the life of the dialog.
	 */
	final AnSettingsFragment fragment;
	
	ApplyDialogClickListener(AnSettingsFragment fragment) {
		this.fragment = fragment;
	}

	// The user clicked the "Ok" button.
	public void onClick(DialogInterface dialog, int id) {
		// Clear the stored verification.
		fragment.clearLicenceVerification();
	}
}
