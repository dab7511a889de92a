/*
 * Dialog button listener holding its owning AnCommandActivity; its onClick leaves all state
 * unchanged.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class CommandDialogDismissListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    CommandDialogDismissListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
