/*
 * Dialog button listener that stores its owning AnCommandActivity; onClick changes no state.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class CommandDialogNoOpListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    CommandDialogNoOpListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
