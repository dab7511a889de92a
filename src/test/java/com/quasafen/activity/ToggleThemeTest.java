package com.quasafen.activity;

import android.graphics.Color;
import android.util.TypedValue;
import com.quasafen.pbx1.kjv.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Toggle theme recreates the screen in the other theme, and back. */
@RunWith(RobolectricTestRunner.class)
public class ToggleThemeTest {

	/** The theme is kept in static fields, as for the life of the app; the next test starts afresh. */
	@After
	public void forgetTheme() {
		// Without this reset, the next test would start in whatever theme this one ended in.
		AnCommandActivity.m_id_theme = -1;
		AnCommandActivity.m_bLightTheme = false;
	}

	@Test
	public void toggleThemeShowsTheOtherTheme() {
		AnCommandActivity first = Screens.startAccepted();
		assertTrue(isDark(first));

		first.m_command_menuOptions.optionsMenu.performIdentifierAction(R.id.toggleTheme, 0);
		Screens.idle();
		// The toggle replaces the activity, and sm_context then holds the new one.
		AnCommandActivity light = (AnCommandActivity) AnCommandActivity.sm_context;
		assertNotSame(first, light);
		assertTrue(first.isDestroyed());
		assertFalse(isDark(light));

		light.m_command_menuOptions.optionsMenu.performIdentifierAction(R.id.toggleTheme, 0);
		Screens.idle();
		assertTrue(isDark((AnCommandActivity) AnCommandActivity.sm_context));
	}

	private static boolean isDark(AnCommandActivity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
		// A channel sum below 384, an average under 128, counts as dark. Black sums to 0 and white
		// to 765.
		return Color.red(value.data) + Color.green(value.data) + Color.blue(value.data) < 384;
	}
}
