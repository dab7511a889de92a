/*
 * Covers searching from the action bar, stepping through hits, search intents and the string
 * helpers the query text goes through. Text typed into the search box updates the engine's query
 * at once, a search submits it, and find-next and find-previous move between hits across
 * documents. A search intent at start and a later one through `newIntent` both fill the box and
 * run the search. The later one also switches the query class and the hint. The static helpers
 * `normalizeQuery`, `normalizeQueryTrimmed`, `trimStart` and `trimEnd` are checked on their own.
 */
package com.quasafen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search box, the find commands and the search intents. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static MenuItem item(AnCommandActivity activity, int id) {
		return activity.m_command_menuOptions.optionsMenu.findItem(id);
	}

	/** Opens the search box in the action bar and types the text into it. */
	private static AutoCompleteTextView type(AnCommandActivity activity, String text) {
		// The item is expanded first so the search view is showing before text goes into its inner
		// text box.
		item(activity, R.id.search).expandActionView();
		AutoCompleteTextView box = activity.m_auto_complete_text_viewSearchView;
		// Setting the text changes the query but does not submit it; callers submit with
		// `onEditorAction`.
		box.setText(text);
		Screens.idle();
		return box;
	}

	private static void select(AnCommandActivity activity, int id) {
		activity.onOptionsItemSelected(item(activity, id));
		Screens.idle();
	}

	private static String hint(AnCommandActivity activity) {
		return activity.m_search_view.getQueryHint().toString();
	}

	@Test
	public void submittedQueryMarksItsHitsAndFindStepsThroughThem() {
		AnCommandActivity activity = Screens.startAccepted();
		Engine engine = Engine.get();
		// The find items stay hidden until a query has hits.
		assertFalse(item(activity, R.id.find_next).isVisible());

		type(activity, "lantern").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.idle();
		assertEquals("lantern", engine.query());
		assertEquals(1, engine.hitsInDocument(0));
		assertTrue(item(activity, R.id.find_next).isVisible() && item(activity, R.id.find_prev).isVisible());

		select(activity, R.id.find_next);
		// The first value is the hit's document, and the last two are 7 apart, the length of
		// "lantern": 69 to 76 here, 12 to 19 next.
		assertArrayEquals(new int[] {0, 0, 69, 76}, engine.currentHit());
		select(activity, R.id.find_next);
		// The second hit is in document 1, so find-next also moves to that document; find-previous
		// moves back to 0.
		assertArrayEquals(new int[] {1, -1, 12, 19}, engine.currentHit());
		assertEquals(1, engine.documentIndex());
		select(activity, R.id.find_prev);
		assertArrayEquals(new int[] {0, 0, 69, 76}, engine.currentHit());
		assertEquals(0, engine.documentIndex());
	}

	/** Closing the screen detaches the search box's text box, which still takes text afterwards. */
	@Test
	public void closingTheScreenLetsGoOfTheSearchBox() {
		// `start` is used rather than `startAccepted` to keep the controller for the lifecycle
		// calls.
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_MAIN));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AutoCompleteTextView box = type(controller.get(), "tide");
		controller.pause().stop().destroy();
		// After `destroy` the text box's private `mSearchView` field is null, and setting text on
		// it afterwards must not throw.
		assertNull(ReflectionHelpers.getField(box, "mSearchView"));
		box.setText("keeper");
	}

	@Test
	public void searchIntentsAtStartAndLaterRunTheSearchAndSetTheQueryClass() {
		// A standard search intent at start fills the box with "tide" once the licence is
		// accepted, and the search finds 3 hits.
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_SEARCH).putExtra("query", "tide"));
		Screens.showingDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		AnCommandActivity activity = controller.get();
		Engine engine = Engine.get();
		assertEquals("tide", activity.m_search_view.getQuery().toString());
		assertEquals(3, engine.hitCount());

		// Only "keeper" becomes the query. After this intent the query class is 1 and the hint
		// switches to the items wording; the first hit spans 38 to 44, six characters like
		// "keeper".
		controller.newIntent(new Intent("com.quasafen.intent.action.SEARCH").putExtra("query", "keeper\nitems"));
		Screens.idle();
		assertEquals("keeper", activity.m_search_view.getQuery().toString());
		assertEquals(6, engine.hitCount());
		assertArrayEquals(new int[] {0, 0, 38, 44}, engine.currentHit());
		assertEquals(1, engine.queryClass());
		assertTrue(Arrays.asList(activity.getString(R.string.search_hint_items_long),
			activity.getString(R.string.search_hint_items_short)).contains(hint(activity)));

		// The query-class item switches the class from 1 back to 0 and the hint to the everywhere
		// wording, in its long or short form.
		select(activity, R.id.query_class);
		assertEquals(0, engine.queryClass());
		assertTrue(Arrays.asList(activity.getString(R.string.search_hint_everywhere_long),
			activity.getString(R.string.search_hint_everywhere_short)).contains(hint(activity)));
	}

	@Test
	public void typedTextKeepsItsFirstLineAndEmptyTextClearsTheHits() {
		AnCommandActivity activity = Screens.startAccepted();
		Engine engine = Engine.get();
		// Only the first line of typed text reaches the search view's query, so "tide\nitems"
		// searches for "tide".
		AutoCompleteTextView box = type(activity, "tide\nitems");
		assertEquals("tide", activity.m_search_view.getQuery().toString());
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.idle();
		assertEquals(3, engine.hitCount());

		// Emptying the box clears the query and hits without a submit and hides find-next again.
		box.setText("");
		Screens.idle();
		assertEquals("", engine.query());
		assertEquals(0, engine.hitCount());
		assertFalse(item(activity, R.id.find_next).isVisible());
	}

	@Test
	public void normalisingKeepsTheFirstLineAndTrimsOnlyWhenAsked() {
		// `normalizeQuery` keeps the first line with its spaces. The trimmed form also strips
		// them. "\nitems" gives "" and null stays null.
		assertEquals(" tide ", AnCommandActivity.normalizeQuery(" tide \nitems"));
		assertEquals(" tide ", AnCommandActivity.normalizeQuery(" tide "));
		assertEquals("tide", AnCommandActivity.normalizeQueryTrimmed(" tide \nitems"));
		assertEquals("tide", AnCommandActivity.normalizeQueryTrimmed(" tide "));
		assertEquals("", AnCommandActivity.normalizeQuery("\nitems"));
		assertNull(AnCommandActivity.normalizeQuery(null));
	}

	@Test
	public void trimStartAndTrimEndDropOnlyTheGivenCharacters() {
		// Any mix of the given characters is dropped from one end: `trimEnd` with ".\n" removes
		// ".\n" from "\n\nOffer.\n". A null set drops spaces and tabs, an empty set drops nothing,
		// and a string made only of set characters becomes "".
		assertEquals("Offer.\n", AnCommandActivity.trimStart("\n\nOffer.\n", "\n"));
		assertEquals("\n\nOffer", AnCommandActivity.trimEnd("\n\nOffer.\n", ".\n"));
		assertEquals("x \t", AnCommandActivity.trimStart(" \tx \t", null));
		assertEquals(" \tx", AnCommandActivity.trimEnd(" \tx \t", null));
		assertEquals(" x ", AnCommandActivity.trimStart(" x ", ""));
		assertEquals(" x ", AnCommandActivity.trimEnd(" x ", ""));
		assertEquals("", AnCommandActivity.trimStart("...", "."));
		assertEquals("", AnCommandActivity.trimEnd("...", "."));
		assertNull(AnCommandActivity.trimStart(null, "."));
		assertNull(AnCommandActivity.trimEnd(null, "."));
	}
}
