/*
 * Dialog button listener that keeps its owning AnCommandActivity; onClick changes no state.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class CommandDialogEmptyListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    CommandDialogEmptyListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
