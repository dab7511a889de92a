package com.quasafen.activity;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog builder. applyStyle gives the informer and offer dialogs their icon; both
 * methods return the builder itself, so calls chain as on AlertDialog.Builder.
 */
public class AnAlertDialogBuilder extends AlertDialog.Builder {

    public AnAlertDialogBuilder(Context context) {
        super(context);
    }

    public AnAlertDialogBuilder applyStyle() {
        setIcon(android.R.drawable.ic_dialog_info);
        return this;
    }

    /**
     * Returns the same object typed as the base builder, for callers that want a plain
     * AlertDialog.Builder.
     */
    public AlertDialog.Builder getBuilder() {
        return this;
    }

}// end of class AnAlertDialogBuilder extends AlertDialog.Builder
