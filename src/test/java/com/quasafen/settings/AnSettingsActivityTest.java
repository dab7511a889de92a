/*
 * Opens the settings screen from the main activity's menu, taps preference rows in the fragment's
 * list, and checks what reaches stored preferences, the engine and the main screen on return.
 * Custom preference classes are tested by adding instances built from hand-made attribute sets to
 * the live screen. openSettings and back mimic the platform's lifecycle order between the two
 * activities, so changes made in settings are in place when the main screen resumes. Confirmed
 * actions are accepted or cancelled through the showing dialog's buttons, and their toasts are
 * checked.
 */
package com.quasafen.settings;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.activity.Screens;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.search.SearchSuggestionsProvider;
import com.quasafen.stub.Engine;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnSettingsActivityTest {

	@Test
	public void untickedExtraMenuButtonAndClearedSearchHistoryReachTheMainScreen() {
		AnCommandActivity main = Screens.startAccepted();
		// Delivers a search so "zebra" is recorded as a recent query; the box is then emptied.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main,
				new Intent(Intent.ACTION_SEARCH).putExtra("query", "zebra"));
		main.m_search_view.setQuery("", false);
		Screens.idle();
		assertTrue(extraMenuButtonShown(main));
		assertTrue(suggestions(main, "z").contains("zebra"));

		ActivityController<AnSettingsActivity> settings = openSettings(main);
		AnSettingsFragment fragment = fragment(settings);
		// After both taps the dialog still showing is the history clear's confirmation, which is
		// accepted.
		tap(fragment, "ExtraMenuButton");
		tap(fragment, "pref_clear_search_history");
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(main.getString(R.string.pref_clear_search_history_status), ShadowToast.getTextOfLatestToast());
		// The main screen is checked only after back has resumed it.
		back(main, settings);

		assertFalse(extraMenuButtonShown(main));
		assertFalse(suggestions(main, "z").contains("zebra"));
	}

	/** The screen shows the engine's values without the removed entries; a tap stores an int, inverted for an inverting box; a row without a summary shows. */
	@Test
	public void checkBoxesShowEngineValuesAndStoreInts() {
		ActivityController<AnSettingsActivity> settings = openSettings(Screens.startAccepted());
		AnSettingsFragment fragment = fragment(settings);
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings.get());
		// Keys that must be absent from the screen, while the tree category stays.
		for (String key : new String[] {"pref_Billing_settings", "pref_Lvl_settings", "pref_DebugCategory_settings",
				"pref_clear_billing", "HeadingNumberDisplay", "PrepareQueryTips", "ToolBarQueryClass"})
			assertNull(key, fragment.findPreference(key));
		assertNotNull(fragment.findPreference("pref_Tree_settings"));
		// The XML default of DimInactiveWindows is unticked; the engine's value is 1.
		assertTrue(((CheckBoxPreference) fragment.findPreference("DimInactiveWindows")).isChecked());
		assertFalse(((CheckBoxPreference) fragment.findPreference("PruneEnable")).isChecked());

		// Trace: DimInactiveWindows goes from ticked to unticked and stores 0; PruneEnable goes
		// from unticked to ticked and stores 1; the engine reports the same ints.
		tap(fragment, "DimInactiveWindows");
		tap(fragment, "PruneEnable");
		assertEquals(0, stored.getInt("DimInactiveWindows", -1));
		assertEquals(1, stored.getInt("PruneEnable", -1));
		assertEquals(0, Engine.get().setting("DimInactiveWindows"));
		assertEquals(1, Engine.get().setting("PruneEnable"));

		AnIntCheckBoxPreference inverting = new AnIntCheckBoxPreference(settings.get(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "InvertTest").build());
		// What invert="true" in the XML sets: an attribute set built here cannot hold that namespace.
		inverting.inverted = true;
		fragment.getPreferenceScreen().addPreference(inverting);
		// Inverted, so ticking stores 0. Value 2 counts as set and shows unticked, and the stored
		// value becomes 1, not 2.
		inverting.setChecked(true);
		assertEquals(0, stored.getInt("InvertTest", -1));
		inverting.setCheckedValue(2);
		assertFalse(inverting.isChecked());
		assertEquals(1, stored.getInt("InvertTest", -1));

		AnPreference unexplained = new AnPreference(settings.get());
		unexplained.setTitle("No summary");
		fragment.getPreferenceScreen().addPreference(unexplained);
		// The row is built with the fragment's list as parent; without a summary it still shows
		// its title, and the summary stays null.
		assertEquals("No summary", ((TextView) unexplained.getView(null, list(fragment)).findViewById(android.R.id.title)).getText().toString());
		assertNull(unexplained.getSummary());
	}

	/** Defaults give the range 0..100; a value outside it is clamped, shown, stored and read back by the next one. */
	@Test
	public void seekBarShowsItsXmlValueAndClampsAndKeepsChanges() {
		ActivityController<AnSettingsActivity> settings = openSettings(Screens.startAccepted());
		AnSettingsFragment fragment = fragment(settings);
		// Key and default only, so the range is the default 0 to 100.
		AttributeSet xml = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "SeekBarTest")
				.addAttribute(android.R.attr.defaultValue, "30").build();
		AnSeekBarPreference preference = new AnSeekBarPreference(settings.get(), xml);
		fragment.getPreferenceScreen().addPreference(preference);
		View row = preference.getView(null, list(fragment));
		TextView shown = row.findViewById(R.id.seekBarPrefValue);
		// The bar is the first child of its container in the row.
		SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		assertEquals("30", shown.getText().toString());
		assertEquals(30, bar.getProgress());

		// Moving the bar updates the shown value through the preference's listener.
		bar.setProgress(70);
		assertEquals("70", shown.getText().toString());
		// 150 is above the range and is clamped to 100.
		preference.onProgressChanged(bar, 150, true);
		assertEquals("100", shown.getText().toString());
		// What interval="40" in the XML sets: 100 rounds to 120, which the range brings back to 100.
		ReflectionHelpers.setField(preference, "interval", 40);
		preference.onProgressChanged(bar, 100, true);
		assertEquals("100", shown.getText().toString());
		// With interval 40, -5 rounds to 0, which lies within range, is shown and is stored.
		preference.onProgressChanged(bar, -5, true);
		assertEquals("0", shown.getText().toString());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(settings.get()).getInt("SeekBarTest", -1));

		// Same key, so the new instance shows the stored 0 rather than the default 30.
		AnSeekBarPreference next = new AnSeekBarPreference(settings.get(), xml);
		fragment.getPreferenceScreen().addPreference(next);
		assertEquals("0", ((TextView) next.getView(null, list(fragment)).findViewById(R.id.seekBarPrefValue)).getText().toString());
	}

	/** Reset and clear share history ask first; Cancel leaves things, OK does them and says so. */
	@Test
	public void resetAndClearShareHistoryAskThenAct() throws Exception {
		ActivityController<AnSettingsActivity> settings = openSettings(Screens.startAccepted());
		AnSettingsFragment fragment = fragment(settings);
		tap(fragment, "DimInactiveWindows");
		// DimInactiveWindows was unticked to 0 just above. Resetting brings the engine's 1 back,
		// ticks the box again and removes the ExtraMenuButton key.
		tap(fragment, "pref_clear_preferences");
		assertEquals(settings.get().getString(R.string.pref_clear_preferences_title), shadowOf(Screens.showingDialog()).getTitle());
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(settings.get().getString(R.string.pref_clear_preferences_status), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Engine.get().setting("DimInactiveWindows"));
		assertTrue(((CheckBoxPreference) fragment.findPreference("DimInactiveWindows")).isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings.get()).contains("ExtraMenuButton"));

		// Both history files are created empty in the app's files directory so their removal can
		// be checked.
		settings.get().openFileOutput(AnApplication.getShareHistoryFileName(), 0).close();
		settings.get().openFileOutput(AnApplication.getShareHistoryFileNameExtra(), 0).close();
		File history = settings.get().getFileStreamPath(AnApplication.getShareHistoryFileName());
		tap(fragment, "pref_clear_share_history");
		// Cancel keeps the file; OK then removes both files and shows its status toast.
		Screens.showingDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(history.exists());
		tap(fragment, "pref_clear_share_history");
		Screens.showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertFalse(history.exists());
		assertFalse(settings.get().getFileStreamPath(AnApplication.getShareHistoryFileNameExtra()).exists());
		assertEquals(settings.get().getString(R.string.pref_clear_share_history_status), ShadowToast.getTextOfLatestToast());
	}

	private static boolean extraMenuButtonShown(AnCommandActivity main) {
		return main.m_command_menuOptions.optionsMenu.findItem(R.id.extra_menu).isVisible();
	}

	/** The Settings item of the main screen's options menu; the system starts the activity it asks for. */
	private static ActivityController<AnSettingsActivity> openSettings(AnCommandActivity main) {
		// The intent the menu item starts is used to build the settings activity, so it gets
		// whatever extras the main screen put in.
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent started = shadowOf(main).getNextStartedActivity();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Platform order: the main screen pauses, settings is created and resumed by setup, then
		// the main screen stops.
		host.callActivityOnPause(main);
		ActivityController<AnSettingsActivity> settings = Robolectric.buildActivity(AnSettingsActivity.class, started).setup();
		host.callActivityOnStop(main);
		Screens.idle();
		return settings;
	}

	/** Back from the settings screen to the main screen. */
	private static void back(AnCommandActivity main, ActivityController<AnSettingsActivity> settings) {
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Reverse order: settings pauses, the main screen restarts and resumes, then settings
		// stops and is destroyed.
		settings.pause();
		host.callActivityOnRestart(main);
		host.callActivityOnStart(main);
		host.callActivityOnResume(main);
		settings.stop().destroy();
		Screens.idle();
	}

	private static AnSettingsFragment fragment(ActivityController<AnSettingsActivity> settings) {
		return (AnSettingsFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static ListView list(AnSettingsFragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** Taps the row of the preference with this key in the settings list. */
	private static void tap(AnSettingsFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		ListView list = list(fragment);
		// Finds the row whose adapter item is this same Preference object; a key not on the screen
		// taps nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == preference)
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
		Screens.idle();
	}

	/** What the search box's suggestion list gets for this text: the first line of each row. */
	private static List<String> suggestions(AnCommandActivity main, String text) {
		Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.getAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		List<String> result = new ArrayList<>();
		// Queries the suggestion provider directly through the content resolver. A null cursor is
		// allowed, since try-with-resources skips closing a null resource.
		try (Cursor cursor = main.getContentResolver().query(uri, null, " ?", new String[] {text}, null)) {
			while (cursor != null && cursor.moveToNext())
				result.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		return result;
	}
}
