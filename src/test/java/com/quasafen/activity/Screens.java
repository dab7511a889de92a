package com.quasafen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does: the launcher activity, then Accept in the licence dialog. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Runs what is due on the main looper now; delayed tasks wait for idleFor.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// null when no dialog was shown or the latest one is dismissed.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	public static ActivityController<AnCommandActivity> start(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in that order.
		ActivityController<AnCommandActivity> controller = Robolectric.buildActivity(AnCommandActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** A first start that accepts the licence; the main screen is then ready for the user. */
	public static AnCommandActivity startAccepted(Intent intent) {
		AnCommandActivity activity = start(intent).get();
		// The licence dialog has to be showing; otherwise showingDialog() gives null and this
		// throws.
		showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return activity;
	}

	public static AnCommandActivity startAccepted() {
		return startAccepted(new Intent(Intent.ACTION_MAIN));
	}
}
