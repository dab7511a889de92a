package com.quasafen.activity;

import android.content.DialogInterface;

/**
 * Decline button of the licence dialog: closes the app.
 */
class LicenceDeclineListener implements DialogInterface.OnClickListener {

    final AnViewerActivity activity;

    LicenceDeclineListener(AnViewerActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is stored, so the licence dialog is shown again at the next start.
        activity.finish();
    }

}// end of class LicenceDeclineListener implements DialogInterface.OnClickListener
