package com.quasafen.settings;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Stored but never used; clicking only dismisses the dialog.
	 */
	final AnSettingsFragment fragment;
	
	EmptyDialogClickListener(AnSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	// The user clicked the "Ok" button.
	public void onClick(DialogInterface dialog, int id) {
		// There is nothing to do.
	}
}
