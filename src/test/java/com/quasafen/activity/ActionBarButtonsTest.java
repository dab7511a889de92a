package com.quasafen.activity;

import android.view.Menu;
import android.view.MenuItem;
import com.android.internal.view.menu.MenuItemImpl;
import com.quasafen.pbx1.kjv.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fit and show-as-action rules by which ActionBarMenuManager lays out the action bar. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarButtonsTest {

	@Test
	public void aBlockGoesOnTheBarOnlyWhenItsShareFits() {
		ActionBarButtons buttons = new ActionBarButtons();
		// A block that just fits goes on the bar and spends its share.
		assertEquals(MenuItem.SHOW_AS_ACTION_ALWAYS, buttons.getShowAsAction(2, 2));
		assertEquals(0, buttons.getRemaining(2, 2));
		// One that does not fit goes to the overflow and spends nothing.
		assertEquals(MenuItem.SHOW_AS_ACTION_NEVER, buttons.getShowAsAction(1, 2));
		assertEquals(1, buttons.getRemaining(1, 2));
		// An unknown budget keeps the menu's own setting and stays unknown.
		assertEquals(256, buttons.getShowAsAction(-1, 2));
		assertEquals(-1, buttons.getRemaining(-1, 2));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void aNarrowScreenKeepsZoomAndDocumentButtonsInTheOverflow() {
		AnCommandActivity activity = Screens.startAccepted();
		Menu bar = activity.m_command_menuOptions.optionsMenu;
		assertTrue(onBar(bar, R.id.settings));
		assertTrue(onBar(bar, R.id.extra_menu));
		// Only a collapsed search box leaves room for those two.
		assertTrue(((MenuItemImpl) bar.findItem(R.id.search)).hasCollapsibleActionView());
		assertFalse(onBar(bar, R.id.zoom_in));
		assertFalse(onBar(bar, R.id.doc_next));
		// Items moved to the overflow stay visible, while page_down and backtrack are hidden
		// entirely.
		assertTrue(bar.findItem(R.id.zoom_in).isVisible());
		assertFalse(bar.findItem(R.id.doc_prev).isEnabled());
		assertFalse(bar.findItem(R.id.page_down).isVisible());
		assertFalse(bar.findItem(R.id.backtrack).isVisible());

		// The extra menu holds every command, always enabled, but not itself or the search box.
		Menu extra = activity.m_command_menuOptions.extraSubMenu;
		// In the bar menu the same item is disabled; the extra menu enables it.
		assertTrue(extra.findItem(R.id.doc_prev).isEnabled());
		assertFalse(extra.findItem(R.id.extra_menu).isVisible());
		assertFalse(extra.findItem(R.id.search).isVisible());
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp")
	public void aWideScreenPutsZoomAndDocumentButtonsOnTheBar() {
		AnCommandActivity activity = Screens.startAccepted();
		Menu bar = activity.m_command_menuOptions.optionsMenu;
		assertFalse(((MenuItemImpl) bar.findItem(R.id.search)).hasCollapsibleActionView());
		assertTrue(onBar(bar, R.id.zoom_in));
		assertTrue(onBar(bar, R.id.zoom_out));
		assertTrue(onBar(bar, R.id.doc_prev));
		assertTrue(onBar(bar, R.id.settings));
		// The item is on the bar but still starts disabled.
		assertFalse(bar.findItem(R.id.doc_prev).isEnabled());
	}

	private static boolean onBar(Menu menu, int id) {
		MenuItemImpl item = (MenuItemImpl) menu.findItem(id);
		// An item counts as on the bar only if it is visible and shown as an action button rather
		// than in the overflow.
		return item.isVisible() && item.requiresActionButton();
	}
}
