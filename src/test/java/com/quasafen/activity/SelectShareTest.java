/*
 * Drives the main activity under Robolectric to check text selection through its action mode. A
 * simulated long press on the document pane starts the mode, and the mode's menu items change what
 * the engine holds as the selection. Copy, share and search items then turn that selection into
 * clipboard contents or started intents. Results are read back through Engine.get() and
 * Robolectric shadows. Helpers build the expected document text, read the system clipboard and
 * register fake share targets so the share submenus have entries to pick.
 */
package com.quasafen.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select, copy, share and search the selected text; the select-help and share informers. */
@RunWith(RobolectricTestRunner.class)
public class SelectShareTest {

	/**
	 * A fresh directory for each test, removed afterwards; the test with a publication that has no
	 * source writes its file here.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A long press starts the action mode and, on first use, the "Selecting text" help, which is
	 * dismissed before the menu is used. Select all then copy should put the title and every
	 * paragraph, joined by blank lines, on the system clipboard. The long share sends that text
	 * first, and any source follows it, so only the prefix is compared.
	 */
	@Test
	public void longPressSelectsThenSelectAllCopyAndShareTakeTheDocument() {
		AnCommandActivity activity = Screens.startAccepted();
		longPress(activity);
		assertNotNull(activity.m_action_mode);
		assertEquals("Selecting text", shadowOf(Screens.showingDialog()).getTitle());
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity).clickMenuItem(R.id.select_all);
		shadowOf(activity).clickMenuItem(R.id.copy);
		// Built from the engine rather than written out, so the expected text follows whatever
		// publication the engine loaded.
		String text = documentText();
		assertEquals(text, clipboard(activity));
		shadowOf(activity).clickMenuItem(R.id.long_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
	}

	/** The action-mode items pass their select codes, copy, and start the three search choosers. */
	@Test
	public void actionModeItemsSelectCopyAndSearch() {
		AnCommandActivity activity = Screens.startAccepted();
		// The press at (100, 60) lands on the first paragraph, so the paragraphs of document 0
		// give the expected selections.
		List<String> paragraphs = Engine.get().documentParagraphs(0);
		longPress(activity);
		Menu menu = activity.m_action_mode.getMenu();
		// With no item used yet, the long press alone selects paragraph 0.
		assertEquals(paragraphs.get(0), Engine.get().clipboard(true));
		// Trace: next moves to paragraph 1, previous back to 0, more extends to paragraphs 0 and 1
		// joined by a blank line, and paragraph shrinks back to the single paragraph 0.
		menu.performIdentifierAction(R.id.select_next, 0);
		assertEquals(paragraphs.get(1), Engine.get().clipboard(true));
		menu.performIdentifierAction(R.id.select_previous, 0);
		assertEquals(paragraphs.get(0), Engine.get().clipboard(true));
		menu.performIdentifierAction(R.id.select_more, 0);
		assertEquals(paragraphs.get(0) + "\n\n" + paragraphs.get(1), Engine.get().clipboard(true));
		menu.performIdentifierAction(R.id.select_paragraph, 0);
		assertEquals(paragraphs.get(0), Engine.get().clipboard(true));
		// Copy moves only the current selection, paragraph 0, to the system clipboard, which is a
		// different store from the engine's selection read above.
		menu.performIdentifierAction(R.id.copy, 0);
		assertEquals(paragraphs.get(0), clipboard(activity));
		menu.performIdentifierAction(R.id.select_document, 0);
		assertEquals(documentText(), Engine.get().clipboard(true));

		// After select_document the whole text is selected, yet the searches are expected to carry
		// only the document title as their query.
		String query = Engine.get().documentTitle(0);
		// The three arrays are parallel: item i must start a chooser titled titles[i] plus the
		// quoted query, wrapping an intent with actions[i] and a "query" extra.
		int[] items = {R.id.device_search, R.id.turbo_search, R.id.web_search};
		String[] actions = {Intent.ACTION_SEARCH, "com.quasafen.intent.action.SEARCH", Intent.ACTION_WEB_SEARCH};
		String[] titles = {"Search the device for", "Turbo search for", "Search the web for"};
		for (int i = 0; i < items.length; i++) {
			menu.performIdentifierAction(items[i], 0);
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(titles[i] + " \"" + query + "\"", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent search = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(actions[i], search.getAction());
			assertEquals(query, search.getStringExtra("query"));
		}
		// From here startActivity throws ActivityNotFoundException when no registered activity
		// handles the intent, so the web search is expected to report that with a toast instead of
		// starting a chooser.
		shadowOf(activity.getApplication()).checkActivities(true);
		menu.performIdentifierAction(R.id.web_search, 0);
		assertEquals("No app can search the web.", ShadowToast.getTextOfLatestToast());
	}

	/** A share carries the selected text and, when the publication has one, its source. */
	@Test
	public void shareTextWithAndWithoutSource() throws Exception {
		// Select all is an options-menu item, so no long press or action mode is needed before it.
		AnCommandActivity activity = Screens.startAccepted();
		shadowOf(activity).clickMenuItem(R.id.select_all);
		String text = documentText();
		shadowOf(activity).clickMenuItem(R.id.long_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		// The long share appends the full source line of the default publication, while the short
		// share appends only its title part.
		assertEquals("Text from Document Viewer", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + "\n\nSource: The Harbour Lantern Almanac, Collected by the Saltmere Harbour Society, revised edition",
			share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).clickMenuItem(R.id.short_share);
		assertEquals(text + "\n\nSource: The Harbour Lantern Almanac",
			shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// The replacement publication holds a title header, a blank line, one heading and one
		// paragraph, and no source, so its shares carry no "Source:" suffix.
		File publication = folder.newFile("nosource.txt");
		Files.write(publication.toPath(), Arrays.asList("Title: Plain", "", "# Only", "One paragraph."));
		// The property and Engine.reset together switch the publication; the finally block undoes
		// both so later tests get the default one again.
		System.setProperty("publication", publication.getPath());
		try {
			Engine.reset();
			activity = Screens.start(new Intent(Intent.ACTION_MAIN)).get();
			// Nothing is selected yet in the new activity, so the long share starts nothing.
			shadowOf(activity).clickMenuItem(R.id.long_share);
			assertNull(shadowOf(activity).getNextStartedActivity());
			shadowOf(activity).clickMenuItem(R.id.select_all);
			shadowOf(activity).clickMenuItem(R.id.short_share);
			// The heading and the paragraph, joined by a blank line, with no suffix.
			assertEquals("Only\n\nOne paragraph.", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			System.clearProperty("publication");
			Engine.reset();
		}
	}

	/** The select help shows with the first action mode of a version only. */
	@Test
	public void selectHelpShowsOncePerVersion() {
		// On a fresh app the first action mode shows the help; once it is accepted the stored
		// version matches, so the second long press shows none.
		AnCommandActivity activity = Screens.startAccepted();
		longPress(activity);
		assertNotNull(Screens.showingDialog());
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each mode is finished before the next long press so that the press starts a new mode.
		activity.m_action_mode.finish();
		longPress(activity);
		assertNotNull(activity.m_action_mode);
		assertNull(Screens.showingDialog());
		activity.m_action_mode.finish();
		// The help's version is stored under its name plus "Version", as VersionTracker does for
		// "Help" in StartLicenceTest. Writing a different value makes it outdated again, so the
		// next mode shows the help once more.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SelectHelpInformerVersion", "2015-01-01").commit();
		longPress(activity);
		assertEquals("Selecting text", shadowOf(Screens.showingDialog()).getTitle());
	}

	/**
	 * A share target chosen in the action mode's providers: one copies first and asks for the
	 * copy-on-share informer, one through the long share asks for the short-share informer; each
	 * shows on the next resume, once.
	 */
	@Test
	public void shareTargetsAskForInformersShownOnNextResumeOnce() {
		// The first dialog is accepted by hand, and the controller is kept so chooseTarget can
		// take the activity through stop and resume.
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_MAIN));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		AnCommandActivity activity = controller.get();
		// Both targets answer text/plain sends, so each share item's submenu lists them by these
		// labels.
		addShareTarget(activity, "Posts", "com.facebook.katana");
		addShareTarget(activity, "Tweets", "com.twitter.android");
		String paragraph = Engine.get().documentParagraphs(0).get(0);

		// Trace: "Posts" through the long share copies the paragraph and asks for copy on share;
		// "Tweets" through the short share asks nothing; "Tweets" through the long share asks for
		// short share; repeats show nothing, because each informer is shown once.
		assertEquals("Copy on share", chooseTarget(controller, R.id.long_share, "Posts"));
		assertEquals(paragraph, clipboard(activity));
		assertNull(chooseTarget(controller, R.id.short_share, "Tweets"));
		assertEquals("Short share", chooseTarget(controller, R.id.long_share, "Tweets"));
		assertNull(chooseTarget(controller, R.id.long_share, "Tweets"));
		assertNull(chooseTarget(controller, R.id.short_share, "Posts"));
	}

	@Test
	public void isPackageMatchComparesTheLowercasedPackagePrefix() {
		// Only isPackageMatch is exercised, so the listener is built with null.
		ShareTargetListener listener = new ShareTargetListener(null);
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null intent and an intent without a component both fail. A mixed-case component
		// package matches once lowercased, because it starts with the given name. A mixed-case
		// name can never match a lowercased package, and an unrelated package fails.
		assertFalse(listener.isPackageMatch(null, "com.twitter.android"));
		assertFalse(listener.isPackageMatch(intent, "com.twitter.android"));
		intent.setComponent(new ComponentName("Com.Twitter.Android.Lite", "Share"));
		assertTrue(listener.isPackageMatch(intent, "com.twitter.android"));
		assertFalse(listener.isPackageMatch(intent, "Com.Twitter"));
		assertFalse(listener.isPackageMatch(intent, "com.facebook.katana"));
	}

	/** A long press on the first paragraph of the document pane. */
	private static void longPress(AnCommandActivity activity) {
		// Down and up share one down time. Idling the main looper past the long-press timeout lets
		// the platform's pending long-press callback run before the up event arrives.
		View pane = activity.findViewById(R.id.an_rtf_view1);
		long down = SystemClock.uptimeMillis();
		pane.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 60, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		pane.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 60, 0));
		Screens.idle();
	}

	/**
	 * Long-presses a paragraph, picks the target from the share item's list, comes back to the
	 * app and returns the title of the informer then shown (null for none), dismissing it.
	 */
	private static String chooseTarget(ActivityController<AnCommandActivity> controller, int shareId, String target) {
		// Each call starts a new action mode, so the help may or may not show; it is dismissed
		// only if present.
		AnCommandActivity activity = controller.get();
		longPress(activity);
		if (Screens.showingDialog() != null)
			Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Menu menu = activity.m_action_mode.getMenu();
		// The item starts its own share as well; its submenu lists the provider's targets.
		menu.performIdentifierAction(shareId, 0);
		// Discards the intent the share item starts by itself, so the next started activity read
		// is the chosen target's.
		shadowOf(activity).getNextStartedActivity();
		Menu targets = menu.findItem(shareId).getSubMenu();
		// Targets are matched by the label given in addShareTarget; an unknown label picks
		// nothing, and the assertion on the component below then fails.
		for (int i = 0; i < targets.size(); i++)
			if (target.equals(targets.getItem(i).getTitle().toString()))
				targets.performIdentifierAction(targets.getItem(i).getItemId(), 0);
		Screens.idle();
		// Picking a target must end the action mode and start an explicit intent naming the
		// target's component.
		assertNull(activity.m_action_mode);
		assertNotNull(shadowOf(activity).getNextStartedActivity().getComponent());
		// Leaving and coming back through stop, restart and resume is when a pending informer
		// request is taken and shown.
		controller.pause().stop().restart().start().resume();
		Screens.idle();
		AlertDialog informer = Screens.showingDialog();
		if (informer == null)
			return null;
		informer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(informer).getTitle().toString();
	}

	/**
	 * Registers an exported activity named after the package plus ".Share" for ACTION_SEND of type
	 * text/plain, the intent the share items resolve.
	 */
	private static void addShareTarget(Context context, String label, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.activityInfo.exported = true;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/**
	 * Example: title T with paragraphs A and B gives "T\n\nA\n\nB".
	 */
	private static String documentText() {
		StringBuilder text = new StringBuilder(Engine.get().documentTitle(0));
		for (String paragraph : Engine.get().documentParagraphs(0))
			text.append("\n\n").append(paragraph);
		return text.toString();
	}

	/**
	 * The first item of the primary clip; getPrimaryClip returns null if nothing was copied, so
	 * this throws in that case.
	 */
	private static String clipboard(Context context) {
		return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}
}
