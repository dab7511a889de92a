package com.quasafen.activity;

import android.content.DialogInterface;

/**
 * Accept button of the licence dialog: stores the licence version, so the dialog is not shown
 * again, and reports the licence as done.
 */
class LicenceAcceptListener implements DialogInterface.OnClickListener {

    final AnViewerActivity activity;

    LicenceAcceptListener(AnViewerActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The version is stored before onLicenceDone, so anything that runs from there finds it
        // saved.
        activity.storeLicenceVersion();
        activity.onLicenceDone();
    }

}// end of class LicenceAcceptListener implements DialogInterface.OnClickListener
