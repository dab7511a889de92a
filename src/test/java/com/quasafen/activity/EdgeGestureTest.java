/*
 * Checks how a fling turns into an edge event. One test drags a finger across the activity and
 * expects a toast naming an edge. The other feeds `SwipeListener.onFling` hand-made events and
 * velocities, with an `EdgeGestureListener` that records which edge was reported. Together they
 * show the direction-to-edge mapping and the distance and velocity combinations that are turned
 * down.
 */
package com.quasafen.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Edge gestures: a fling on the screen reaches ViewerEdgeListener through SwipeListener. */
@RunWith(RobolectricTestRunner.class)
public class EdgeGestureTest {

	/**
	 * The down time is fixed at 0; only the event time differs between the two ends of a fling.
	 */
	private static MotionEvent event(int action, long time, float x, float y) {
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	private static boolean fling(SwipeListener listener, float dx, float dy, float vx, float vy) {
		// Every fling starts at (200, 200) and ends 50 ms later moved by (dx, dy). The velocities
		// are passed on their own, so distance and speed can be varied separately.
		return listener.onFling(event(MotionEvent.ACTION_DOWN, 0, 200, 200), event(MotionEvent.ACTION_UP, 50, 200 + dx, 200 + dy), vx, vy);
	}

	@Test
	public void flingShowsToastNamingEdge() {
		AnCommandActivity activity = Screens.startAccepted();
		long t = SystemClock.uptimeMillis();
		// A 250-pixel drag to the right in 60 ms is reported as the "left" edge, the side the
		// finger started from.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
		Screens.idle();
		assertEquals("left", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeFollowsDominantAxisPastThresholds() {
		final List<String> edges = new ArrayList<>();
		SwipeListener listener = new SwipeListener(new EdgeGestureListener() {
			// `List.add` returns true, so each callback reports the fling as handled, and
			// `onFling` passes that on.
			@Override public boolean onTopEdge() { return edges.add("top"); }
			@Override public boolean onRightEdge() { return edges.add("right"); }
			@Override public boolean onLeftEdge() { return edges.add("left"); }
			@Override public boolean onBottomEdge() { return edges.add("bottom"); }
		});
		// Distance (150, 20) reports "left", (-150, 20) "right", (20, 150) "top" and (20, -150)
		// "bottom"; equal distance and speed on both axes (150, 150) reports "top".
		assertTrue(fling(listener, 150, 20, 200, 0));
		assertTrue(fling(listener, -150, 20, -200, 0));
		assertTrue(fling(listener, 20, 150, 0, 200));
		assertTrue(fling(listener, 20, -150, 0, -200));
		assertTrue(fling(listener, 150, 150, 200, 200));
		// Rejected flings record nothing. Here the distance is horizontal but the speed is mostly
		// vertical (80 against 500). Next, 90 pixels is too short where 150 passed, and last, a
		// vertical distance comes with a mostly horizontal speed.
		assertFalse(fling(listener, 150, 20, 80, 500));
		assertFalse(fling(listener, 90, 20, 200, 0));
		assertFalse(fling(listener, -20, 150, 200, 100));
		assertEquals(List.of("left", "right", "top", "bottom", "top"), edges);
	}
}
