/*
 * Dialog button listener holding its owning AnCommandActivity; onClick ignores the dialog and
 * button index and changes nothing.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class CommandDialogIgnoreListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    CommandDialogIgnoreListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}// end of class CommandDialogIgnoreListener implements
