/*
 * Drives the main activity's search box and reads the suggestion cursor it builds, splitting
 * engine tips from recent queries by the icon column. It checks that picking a tip runs a search
 * and that recent queries come back filtered by query class. Searches arrive as ACTION_SEARCH
 * intents delivered with newIntent. SearchRecentSuggestions saves in the background, so tests wait
 * on its save before typing again.
 */
package com.quasafen.search;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.SearchRecentSuggestions;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.activity.Screens;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search box's suggestions, engine tips and recent queries, and picking one. The search
 * box lists suggestions only in a visible window, which Robolectric marks so in the start
 * command's graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnSearchCustomSuggestionsProviderTest {

	/**
	 * Starts the activity and accepts the first dialog.
	 */
	private static ActivityController<AnCommandActivity> start() {
		ActivityController<AnCommandActivity> controller = Screens.start(new Intent(Intent.ACTION_MAIN));
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		return controller;
	}

	/** Opens the search box, types into it and gives the rows its suggestion list then holds. */
	private static Cursor type(AnCommandActivity activity, String typed) {
		// Expanding the search item and setting text starts the filter; idling lets the adapter's
		// cursor reflect the typed text.
		activity.m_command_menuOptions.optionsMenu.findItem(R.id.search).expandActionView();
		Screens.idle();
		activity.m_auto_complete_text_viewSearchView.setText(typed);
		Screens.idle();
		return activity.m_search_view.getSuggestionsAdapter().getCursor();
	}

	/** The text of the tip rows (wizard icon) or of the recent rows (the other ones), sorted. */
	private static List<String> texts(Cursor cursor, boolean tips) {
		List<String> out = new ArrayList<>();
		// Rewinds to before the first row, since the same cursor is read once for tips and once
		// for recents.
		for (cursor.moveToPosition(-1); cursor.moveToNext(); )
			if (cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)).contains("ic_action_wizard") == tips)
				out.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		Collections.sort(out);
		return out;
	}

	private static void waitForRecordedQueries(AnCommandActivity activity) {
		// waitForSave is hidden from the public API, so it is reached by reflection.
		ReflectionHelpers.callInstanceMethod(activity.m_recent_suggestions, "waitForSave");
	}

	private static void search(ActivityController<AnCommandActivity> controller, String query) {
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
		Screens.idle();
	}

	@Test
	public void suggestionsGiveEngineTipsAndRecentQueriesAndAPickSearchesIt() throws Exception {
		ActivityController<AnCommandActivity> controller = start();
		AnCommandActivity activity = controller.get();
		Cursor cursor = type(activity, "lan");
		// On a fresh app "lan" gives the single tip "lantern" and no recent query.
		assertEquals(Arrays.asList("lantern"), texts(cursor, true));
		assertEquals(Arrays.asList(), texts(cursor, false));

		// Clicking row 0, the only row, starts an activity; delivering that intent back runs the
		// search, leaving the engine with the query and a hit in document 0.
		activity.m_auto_complete_text_viewSearchView.getOnItemClickListener().onItemClick(null, null, 0, 0);
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		Screens.idle();
		assertEquals("lantern", Engine.get().query());
		assertEquals(0, Engine.get().currentHit()[0]);

		waitForRecordedQueries(activity);
		// Once saved, the same typed text lists "lantern" as a recent query.
		assertEquals(Arrays.asList("lantern"), texts(type(activity, "lan"), false));
	}

	@Test
	public void recentQueriesShowOnlyUnderTheirQueryClass() throws Exception {
		ActivityController<AnCommandActivity> controller = start();
		AnCommandActivity activity = controller.get();
		search(controller, "lantern");
		// Typing "e" under the starting class lists only "keeper"; after the query_class item
		// switches class, "lantern" and "tide", which both count as class 0, are listed.
		search(controller, "keeper\nitems");
		// An entry whose second line names no query class counts as class 0.
		new SearchRecentSuggestions(activity, SearchSuggestionsProvider.getAuthority(), 3).saveRecentQuery("tide", "notes");
		waitForRecordedQueries(activity);

		assertEquals(Arrays.asList("keeper"), texts(type(activity, "e"), false));
		activity.onOptionsItemSelected(activity.m_command_menuOptions.optionsMenu.findItem(R.id.query_class));
		Screens.idle();
		assertEquals(Arrays.asList("lantern", "tide"), texts(type(activity, "e"), false));
	}
}
