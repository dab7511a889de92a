/*
 * Dialog button listener holding its owning AnCommandActivity; onClick ignores the dialog and the
 * button index and changes no state.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class CommandDialogCloseListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    CommandDialogCloseListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}// end of class CommandDialogCloseListener implements DialogInterface.OnClickListener
