/*
 * Exercises zoom of the document and tree panes through the options menu and a simulated
 * two-finger pinch, reading the resulting zoom percentages back from the engine. The zoom items
 * are enabled by whether the focused pane can zoom further, so moving focus changes which pane the
 * same items act on. pinch builds multi-pointer MotionEvents with event and lets the main looper
 * run so the delayed draw applies the scale.
 */
package com.quasafen.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zoom from the options menu and by pinch; the zoom buttons follow the focused pane. */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

	@Test
	public void zoomInFromMenuAndPinchEnlargeTheDocument() {
		AnCommandActivity activity = Screens.startAccepted();
		Engine engine = Engine.get();
		Menu menu = activity.m_command_menuOptions.optionsMenu;
		menu.performIdentifierAction(R.id.zoom_in, 0);
		Screens.idle();
		// One zoom_in gives 120.
		assertEquals(120, engine.documentZoom());

		// Spreading the fingers from 100 to 200 pixels doubles the distance and the zoom, from 120
		// to 240.
		pinch(activity, 100, 200);
		assertEquals(240, engine.documentZoom());

		// Two more zoom_ins end at 300, where zoom_in is disabled while zoom_out stays enabled;
		// one zoom_out then gives 250.
		menu.performIdentifierAction(R.id.zoom_in, 0);
		menu.performIdentifierAction(R.id.zoom_in, 0);
		Screens.idle();
		assertEquals(300, engine.documentZoom());
		assertFalse(menu.findItem(R.id.zoom_in).isEnabled());
		assertTrue(menu.findItem(R.id.zoom_out).isEnabled());
		menu.performIdentifierAction(R.id.zoom_out, 0);
		Screens.idle();
		assertEquals(250, engine.documentZoom());
		assertTrue(menu.findItem(R.id.zoom_in).isEnabled());
	}

	@Test
	public void zoomButtonsFollowTheFocusedPane() {
		AnCommandActivity activity = Screens.startAccepted();
		Engine engine = Engine.get();
		Menu menu = activity.m_command_menuOptions.optionsMenu;
		// Zooms out until the engine reports the document can go no lower, which the last
		// assertion shows is 50.
		while (engine.canZoomOut(activity.m_rtf_view)) {
			menu.performIdentifierAction(R.id.zoom_out, 0);
			Screens.idle();
		}
		assertFalse(menu.findItem(R.id.zoom_out).isEnabled());
		assertTrue(menu.findItem(R.id.zoom_in).isEnabled());

		// Focus moves to the tree, which is at the usual size: both buttons apply to it now.
		activity.m_tree_view.requestFocus();
		Screens.idle();
		assertTrue(menu.findItem(R.id.zoom_out).isEnabled());
		menu.performIdentifierAction(R.id.zoom_out, 0);
		Screens.idle();
		// Only the tree changed: one zoom_out from its usual size gives 80, while the document
		// stays at 50.
		assertEquals(80, engine.treeZoom());
		assertEquals(50, engine.documentZoom());
	}

	/** Two fingers on the document move from spread apart to spread apart; the draw timer applies the zoom. */
	private static void pinch(AnCommandActivity activity, int from, int to) {
		int[] at = new int[2];
		activity.m_rtf_view.getLocationInWindow(at);
		// Window coordinates of a point 160 by 100 inside the document pane, used as the fingers'
		// centre.
		float x = at[0] + 160, y = at[1] + 100;
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The second finger goes down at pointer index 1, shifted into the action bits.
		activity.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, from));
		// Quarter steps: from 100 to 200 gives spreads 100, 125, 150, 175 and 200. Callers pass a
		// to that exceeds from by at least 4, or the step is 0.
		for (int spread = from; spread <= to; spread += (to - from) / 4)
			activity.dispatchTouchEvent(event(time, MotionEvent.ACTION_MOVE, x, y, spread));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, to));
		// The last finger lifts where the first one sat in the two-finger events, x minus half the
		// spread.
		activity.dispatchTouchEvent(event(time, MotionEvent.ACTION_UP, x - to / 2f, y, 0));
		Screens.idle();
	}

	/** One finger at (x, y), or two fingers spread apart around it. */
	private static MotionEvent event(long time, int action, float x, float y, int spread) {
		// Spread 0 means one pointer at x; otherwise pointers 0 and 1 sit at x minus and plus half
		// the spread, so their distance equals the spread.
		int count = spread == 0 ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = count == 1 ? x : x + (i == 0 ? -spread : spread) / 2f;
			coords[i].y = y;
			coords[i].pressure = 1;
		}
		// Precision 1 on both axes, with meta state, buttons, device, edge flags, source and flags
		// all 0.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
