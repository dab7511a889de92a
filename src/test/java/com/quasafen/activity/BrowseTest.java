/*
 * Walks the publication the way a user does, checking the engine's current document index and
 * which menu items are enabled after each move. The moves are a tap on a tree row, the
 * next-document item, Back, Up, help contents and backtrack-all. A tree row is found by working
 * out its pixel position from the display density, and a Back press is a key-down and key-up pair.
 * Every action is followed by idling the main looper, because the activity carries out the move
 * from posted work.
 */
package com.quasafen.activity;

import android.app.ActionBar;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the publication from the tree, the options menu and the Back key. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void treeTapNextDocumentAndBackReturnWhereTheUserWas() {
		AnCommandActivity activity = Screens.startAccepted();
		Engine engine = Engine.get();
		Menu menu = activity.m_command_menuOptions.optionsMenu;
		// The first document has nothing before it, so the previous-document item starts disabled.
		assertFalse(menu.findItem(R.id.doc_prev).isEnabled());

		// Tree row 2 holds "Reading the tides", and leaving document 0 enables the
		// previous-document item.
		tapTreeTitle(activity, 2);
		assertEquals("Reading the tides", engine.documentTitle(engine.documentIndex()));
		assertTrue(menu.findItem(R.id.doc_prev).isEnabled());
		assertTrue(menu.performIdentifierAction(R.id.doc_next, 0));
		Screens.idle();
		assertEquals(3, engine.documentIndex());
		// Back returns from 3 to 2, so the move made by the next-document item was recorded as a
		// step.
		pressBack(activity);
		assertEquals(2, engine.documentIndex());

		// Up goes to the title this one stands under; help contents opens the last document.
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Screens.idle();
		// Up from document 2 lands on document 0, the entry it stands under.
		assertEquals(0, engine.documentIndex());
		menu.performIdentifierAction(R.id.help_contents, 0);
		Screens.idle();
		assertEquals("Using this viewer", engine.documentTitle(engine.documentIndex()));
		assertFalse(menu.findItem(R.id.doc_next).isEnabled());
		menu.performIdentifierAction(R.id.backtrack_all, 0);
		Screens.idle();
		assertEquals(0, engine.documentIndex());
		assertFalse(menu.findItem(R.id.doc_prev).isEnabled());
		// `backtrack_all` returns to the first document and also empties the history, so nothing
		// is left for Back.
		assertTrue(engine.history().isEmpty());
	}

	/** A finger tap on the row of the tree that shows title i (the stand-in lays titles one per row). */
	private static void tapTreeTitle(AnCommandActivity activity, int i) {
		// Row height at density 1: margin = 8, row = (int)(14*4/3f) + 1 + 4 = 18 + 5 = 23. Title
		// 2's centre is then 8 + 2*23 + 11.5 = 65.5 pixels below the tree's top padding; at
		// density 2 the row is 37 + 1 + 8 = 46.
		float density = activity.getResources().getDisplayMetrics().density;
		int margin = Math.round(8 * density);
		int row = (int) (Math.round(14 * density) * 4 / 3f) + 1 + margin / 2;
		int[] at = new int[2];
		activity.m_tree_view.getLocationInWindow(at);
		// `x` sits 10 pixels right of the margin, just inside each row's left edge, so the tap
		// hits the row whatever its title length.
		float x = at[0] + margin + 10, y = at[1] + activity.m_tree_view.getPaddingTop() + margin + i * row + row / 2f;
		long time = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart read as a tap, not a drag.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();
	}

	private static void pressBack(AnCommandActivity activity) {
		// The activity's default Back handling runs on key up, so both halves of the key press are
		// dispatched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screens.idle();
	}
}
