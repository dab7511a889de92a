/*
 * Checks the first-run flow of the main activity. The licence dialog closes the app when declined
 * and is not asked again once accepted. The extra-menu-button informer appears on the start after
 * acceptance and then no more. VersionTracker stores a version string per name in the activity's
 * preferences and holds a one-shot request for the next resume. Restarts destroy the activity but
 * keep the application and its preferences, so remembered choices carry across them.
 */
package com.quasafen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, licence, extra-menu-button informer, and the VersionTracker they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartLicenceTest {

	/**
	 * Null-safe, so an absent dialog compares as a null title.
	 */
	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	/** Back to the launcher: the activity goes away, the app and its preferences stay. */
	private static ActivityController<AnCommandActivity> restart(ActivityController<AnCommandActivity> controller) {
		// Destroying the activity and starting a new one with ACTION_MAIN stands for a relaunch
		// from the launcher.
		controller.pause().stop().destroy();
		return Screens.start(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void startShowsActionBarTreeAndDocument() {
		// After startAccepted no dialog remains, both panes are laid out with a height, and the
		// engine shows document 0.
		AnCommandActivity activity = Screens.startAccepted();
		assertNull(Screens.showingDialog());
		assertTrue(activity.getActionBar().isShowing());
		assertTrue(activity.m_command_menuOptions.optionsMenu.findItem(R.id.search).isVisible());
		assertTrue(activity.m_tree_view.isShown() && activity.m_tree_view.getHeight() > 0);
		assertTrue(activity.m_rtf_view.isShown() && activity.m_rtf_view.getHeight() > 0);
		assertEquals(0, Engine.get().documentIndex());
	}

	@Test
	public void licenceDeclineClosesAcceptIsRemembered() {
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_MAIN));
		assertEquals("Licence", title(Screens.showingDialog()));
		// Declining must finish the activity, and the decline is not remembered, so the next start
		// asks again.
		Screens.showingDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(controller.get().isFinishing());

		controller = restart(controller);
		assertEquals("Licence", title(Screens.showingDialog()));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertNull(Screens.showingDialog());
		assertFalse(controller.get().isFinishing());

		// Some dialog may show on the third start, the informer tested below, but not the licence.
		restart(controller);
		assertFalse("Licence".equals(title(Screens.showingDialog())));
	}

	@Test
	public void extraMenuButtonInformerShowsOnceAfterAccept() {
		// The start that accepts shows no informer; it waits for the next start.
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_MAIN));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertNull(Screens.showingDialog());

		controller = restart(controller);
		assertEquals("Extra menu button", title(Screens.showingDialog()));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		restart(controller);
		assertNull(Screens.showingDialog());
	}

	@Test
	public void versionTrackerStoresVersionAndOneShotRequest() {
		AnCommandActivity activity = Screens.startAccepted();
		// Name "Help" with version "1" is stored under "HelpVersion", which is read back below.
		VersionTracker tracker = new VersionTracker(activity, "Help", "1");
		// Trace: nothing is stored, so the tracker is outdated; the first saveIfChanged stores "1"
		// and returns true, the second finds it equal and returns false.
		assertTrue(tracker.isVersionOutdated());
		assertTrue(tracker.saveIfChanged());
		assertFalse(tracker.saveIfChanged());
		assertFalse(tracker.isVersionOutdated());
		assertEquals("1", activity.getPreference("HelpVersion", ""));

		// Another tracker on the same name writes "2", after which the first tracker's "1" differs
		// from the stored value and counts as outdated; any difference counts, not only an older
		// value.
		VersionTracker newer = new VersionTracker(activity, "Help", "2");
		assertTrue(newer.isVersionOutdated());
		newer.forceSaveVersion();
		assertFalse(newer.isVersionOutdated());
		assertTrue(tracker.isVersionOutdated());

		// The request is false until made, true once, then cleared.
		assertFalse(tracker.consumeRequestOnResume());
		tracker.requestOnResume();
		assertTrue(tracker.consumeRequestOnResume());
		assertFalse(tracker.consumeRequestOnResume());
	}
}
