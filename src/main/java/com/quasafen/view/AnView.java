/*
 * Base Android view that forwards drawing, measuring, layout, focus, keys, touch, scrolling and
 * zoom to abstract content methods that subclasses implement, and wraps each such call in the
 * application-wide lock from AnApplication. The lock is taken only when the current thread does
 * not already hold it. Single-finger touches are dispatched as down, move and release, and
 * two-finger touches drive a pinch that scales the zoom in proportion to the change in finger
 * distance. Zoom, invalidation and layout requests are deferred through flags that a one-second
 * draw timer applies on each tick; the timer starts on attach and is cancelled on detach. The
 * visible rectangle and scrolling go through optional vertical and horizontal scroll-view
 * wrappers, which onDestroyView releases together with the handlers and listeners.
 */
package com.quasafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.activity.AnViewerActivity;
import com.quasafen.activity.NoOp;
import com.quasafen.pbx1.kjv.R;

public abstract class AnView extends View implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Set in initView by casting the context, so this view must be created with an
	 * AnCommandActivity context or the cast throws. onDestroyView sets it to null and the next
	 * attach sets it again.
	 */
	protected AnCommandActivity activity;
	/**
	 * Background fill used by onDraw inside the padding; SetBkColor swaps it and the new colour
	 * shows from the next draw.
	 */
	protected int bkColor = Color.WHITE;
	/**
	 * Last position forwarded by onPointerDrag; onPointerMove compares against it to skip repeated
	 * identical moves.
	 */
	private int last_move_x, last_move_y;

	private final boolean LOG_LIFECYCLE_AnView = false;
	private int defaultZoom = 100;

	/**
	 * Splits the packed measure spec into its size and mode and builds one line naming the mode.
	 * It goes to the static LOG, whose body is empty, so nothing is emitted even though the
	 * strings are still built.
	 */
	public static final void logMeasureSpec(Object object, String caption, int measureSpec) {
		int size = View.MeasureSpec.getSize(measureSpec);
		int mode = View.MeasureSpec.getMode(measureSpec);
		switch(mode) {
		case View.MeasureSpec.EXACTLY:
			LOG(object, caption + ": MeasureSpec.EXACTLY " + size + "px");
			break;
		case View.MeasureSpec.AT_MOST:
			LOG(object, caption + ": MeasureSpec.AT_MOST " + size + "px");
			break;
		case View.MeasureSpec.UNSPECIFIED:
			LOG(object, caption + ": MeasureSpec.UNSPECIFIED " + size + "px");
			break;
		default:
			LOG(object, caption + ": MeasureSpec unrecognised " + mode + " " + size + "px");
			break;
		}
	}

	/**
	 * True if this view or any ancestor that is a View is focused. It recurses through
	 * isParentFocused and stops at the first parent that is not a View.
	 */
	public static boolean hasFocusInTree(View view) {
		return view.isFocused() || isParentFocused(view);
	}

	/// constructors

	public AnView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Used for XML inflation. Unlike the other two constructors, it registers this view as its own
	 * click and long-click listener, which makes it clickable so that View.onTouchEvent runs
	 * long-press detection for onLongClick. It also lets the view take focus in touch mode.
	 */
	public AnView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		initView();
		setOnClickListener(this);
		setOnLongClickListener(this);

		setFocusableInTouchMode(true);
	}

	public AnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/// methods that are called safely with exclusive lock
	public abstract void measureContent(Point size);
	public abstract void layoutContent(int left, int top, int right, int bottom);
	public abstract void onFocusRect(boolean gainFocus, int direction, Rect rect);
	public abstract boolean onKeyAction(int keyCode, int action, int metaState, boolean ctrl, boolean shift);
	public abstract void applyScroll(int x, int y);

	/**
	 * The three pointer callbacks receive coordinates rounded by dispatchTouchAction, and down is
	 * true for down and move but false for up. They run under the lock.
	 */
	public abstract void onPointerEvent(boolean down, int x, int y);
	public abstract void onPointerDragEvent(boolean down, int x, int y);
	public abstract void onPointerUp(boolean down, int x, int y);

	public abstract void drawContent(Canvas canvas);
	/**
	 * Read through zoomGetEmulatedSafe for the pinch baseline and the status text; the pinch math
	 * scales this value linearly.
	 */
	public abstract int zoomGetEmulated();
	/**
	 * Receives the level that doZoom computed, after a timer tick passes it through applyZoomSafe
	 * and setZoomEmulated with the lock held.
	 */
	public abstract void applyZoom(int zoomLevel);

	/// logging
	public static final void LOG(Object object, String string) {
	}

	/**
	 * These static logging methods have empty bodies, so callers only pay for building the
	 * argument strings.
	 */
	public static final void LOG_TRACE(String name) {
	}

	public static final void LOG_LIFECYCLE(String name) {
	}

	protected void LOG_EVENT(String name) {
	}

	/**
	 * Not final, so a subclass can override it to produce output; LOG_STATE, LOG_ACTION, LOG_ZOOM,
	 * LOG_STARTED and LOG_FINISHED all route through it.
	 */
	public void LOG(String string) {
	}

	public final void LOG_VIEW(String string) {
		LOG(this, string);
	}

	public final void LOG_MSR(String caption, int measureSpec) {
		logMeasureSpec(this, caption, measureSpec);
	}

	protected final void LOG_STATE(String string) {
		LOG("state: " + string);
	}

	protected final void LOG_ACTION(String string) {
		LOG("action: " + string);
	}

	protected final void LOG_ZOOM(String string) {
		LOG("zoom: " + string);
	}

	protected final void LOG_STARTED(String string) {
		LOG(string + " started");
	}

	protected final void LOG_FINISHED(String string) {
		LOG(string + " finished");
	}

	/**
	 * Overridable layout logger used by getScrollViewLayoutRectHeightWithPadding; it does nothing
	 * by default.
	 */
	public void LOG_LAYOUT(String string) {
	}

	// / when the user released the mouse in the last onDrag the
	// onMouseMoveBasic() will forget about the last mouse pos

	private boolean mouseMoveActive;

	/**
	 * Vertical and horizontal scroll wrappers. In this class only onDestroyView writes them, and
	 * most readers check for null first.
	 */
	protected AnScrollView scrollView;
	protected AnHorizontalScrollView horizontalScrollView;

	/**
	 * These defaults return 0, so the size calculations below go negative by the paddings unless a
	 * subclass overrides them. For example, 0 minus left and right paddings of 8 and 8 gives -16.
	 */
	protected int getHorizontalScrollViewLayoutRectHeight() {
		return 0;
	}

	protected int getHorizontalScrollViewLayoutRectWidth() {
		return 0;
	}

	/**
	 * The instanceof test also rejects a null parent, so walking up ends at the root without an
	 * exception.
	 */
	private static boolean isParentFocused(View view) {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			return hasFocusInTree((View) parent);
		}
		return false;
	}

	// / keep track of last lastPoint during touch event
	private float touchX;
	/**
	 * Last single-finger position, written by trackTouchPoint; onLongClick scrolls to it.
	 */
	private float touchY;

	/**
	 * A no-argument Handler binds to the constructing thread's looper. The runnable calls
	 * startDebugTimer, which posts the runnable again, so once started it repeats every ten
	 * seconds until cancelDebugTimer removes it.
	 */
	Handler debugHandler = new Handler();
	Runnable debugRunnable = new Runnable() {
		public void run() {
			startDebugTimer();
		}
	};

	/**
	 * The draw runnable calls onDrawTimer, which reposts it, so one post becomes a one-second
	 * loop.
	 */
	Handler drawHandler = new Handler();
	Runnable drawRunnable = new Runnable() {
		public void run() {
			onDrawTimer();
		}
	};
	/**
	 * Down flag of the last forwarded drag, also part of the comparison that skips repeated moves.
	 */
	private boolean lastDown;

	/// methods for derived classes to use

	public void startDebugTimer() {
		LOG("onDebugTimer()");
		// onDestroyView replaces the handler fields with the result of
		// AnViewerActivity.clearHandler, which is the reason for these null checks.
		if (debugHandler == null) {
			LOG("m_handlerDebugTimer == null");
		} else {
			debugHandler.postDelayed(debugRunnable, 10 * 1000);
		}
	}

	public void cancelDebugTimer() {
		LOG("cancelDebugTimer()");
		if (debugHandler == null) {
			LOG("m_handlerDebugTimer == null");
		} else {
			debugHandler.removeCallbacks(debugRunnable);
		}
	}

	/**
	 * Returns the raw layout-params width, which can be a negative constant such as MATCH_PARENT
	 * rather than pixels. Layout params must already be set.
	 */
	public int getLayoutParamsRectWidth() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		LOG("getLayoutParamsRectWidth: " + layoutParams.width + " x " + layoutParams.width);
		LOG_ACTION("getLayoutParamsRectWidth: return  = " + layoutParams.width);
		return layoutParams.width;
	}
	public int getLayoutParamsRectHeight() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		LOG("getLayoutParamsRectHeight: " + layoutParams.width + " x " + layoutParams.height);
		LOG_ACTION("getLayoutParamsRectHeight: return  = " + layoutParams.height);
		return layoutParams.height;
	}

	// / use a timer to delay screen updates
	public void startDrawTimer() {
		// Posts a single tick one second out. Call it only when no tick is pending, because each
		// posted runnable reposts itself and two would keep running side by side; restartDrawTimer
		// keeps it to one.
		LOG("startDrawTimer()");
		if (drawHandler == null) {
			LOG("m_handlerDrawTimer == null");
		} else {
			drawHandler.postDelayed(drawRunnable, 1000); // quick enough redraw
		}
	}

	public void cancelDrawTimer() {
		LOG("cancelDrawTimer()");
		if (drawHandler == null) {
			LOG("m_handlerDrawTimer == null");
		} else {
			drawHandler.removeCallbacks(drawRunnable);
		}
	}

	/**
	 * removeCallbacks drops every pending post of the runnable before one is posted again, so each
	 * call pushes the next tick a full second away. For example, calls at 0 s and 0.8 s yield a
	 * tick at 1.8 s.
	 */
	public void restartDrawTimer() {
		cancelDrawTimer();
		startDrawTimer();
	}

	/**
	 * Each step acts only if its flag is set, and the steps run in a fixed order: pending zoom
	 * (with progress status), then invalidation, then layout. Reposting at the end keeps ticks
	 * coming every second while attached.
	 */
	public void onDrawTimer() {
		applyPendingZoomNow();
		invalidateIfRequested();
		applyPendingLayout();
		if (drawHandler == null) {
			LOG("m_handlerDrawTimer == null");
		} else {
			drawHandler.postDelayed(drawRunnable, (1 * 1000));
		}
	}

	public void layoutContentSafe(final int left, final int top, final int right, final int bottom) {
		// A caller already holding the lock calls straight through. Otherwise, lock() sits outside
		// the inner try so that a failed or interrupted lock is never unlocked, and the finally
		// block releases the lock even if layoutContent throws. An interruption skips the layout
		// and only prints the trace.
		try {
			if (AnApplication.hasLock()) {
				layoutContent(left, top, right, bottom);
			} else {
				AnApplication.lock();
				try {
					layoutContent(left, top, right, bottom);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/// delayed invalidation
	private boolean invalidate_later = false;

	/**
	 * Consumes the flag after invalidating, so repeated requests between ticks cause a single
	 * redraw.
	 */
	public void invalidateIfRequested() {
		if (invalidate_later) {
			invalidate();
			cancelInvalidateLater();
		}
	}

	/**
	 * Unlike requestLayoutLater, this does not restart the timer, so the redraw waits for the next
	 * regular tick, up to one second.
	 */
	public void requestInvalidateLater() {
		LOG("requestInvalidateLater");
		invalidate_later = true;
	}

	public void cancelInvalidateLater() {
		LOG("cancelInvalidateLater");
		invalidate_later = false;
	}

	/// zoom handling
	private int zoomStart = 0;
	/**
	 * zoomStart doubles as the pinch flag: above 0 means a pinch is active. A baseline of 0, which
	 * zoomGetEmulatedSafe also returns when interrupted, therefore leaves the pinch inactive.
	 */
	private float pinchStartDistance = 0.0f;

	/// delayed zoom
	private boolean zoom_later = false;
	/**
	 * -1 marks no pending level; zoom_later is what applyPendingZoom actually checks.
	 */
	private int pending_zoom = -1;

	public void applyPendingZoomNow() {
		applyPendingZoom(true);
	}

	/**
	 * Only pushes the next tick out; it does not set zoom_later, so nothing extra is applied.
	 */
	public void restartZoomLater() {
		LOG("restartZoomLater");
		restartDrawTimer();
	}

	public void cancelZoomLater() {
		LOG("cancelZoomLater");
		zoom_later = false;
		pending_zoom = -1;
	}

	/// delayed requestLayout()
	private boolean layout_later = false;

	/**
	 * Consumes the flag, so several requests between ticks lead to a single requestLayout.
	 */
	public void applyPendingLayout() {
		if (layout_later) {
			requestLayout();
			cancelLayoutLater();
		}
	}

	/**
	 * Restarting the timer debounces, so a burst of calls produces one requestLayout about a
	 * second after the last call.
	 */
	public void requestLayoutLater() {
		LOG("requestRequestLayoutLater");
		restartDrawTimer();
		layout_later = true;
	}

	public void cancelLayoutLater() {
		LOG("cancelRequestLayoutLater");
		layout_later = false;
	}

	protected void resetScrollFading() {
		// Scrollbars fade when idle, and a fading-edge length of 0 turns off the edge shading on
		// both wrappers.
		if (horizontalScrollView != null) horizontalScrollView.setScrollbarFadingEnabled(true);
		if (scrollView != null) scrollView.setScrollbarFadingEnabled(true);
		if (horizontalScrollView != null) horizontalScrollView.setFadingEdgeLength(0);
		if (scrollView != null) scrollView.setFadingEdgeLength(0);
	}

	/**
	 * handlePinchEvent calls this for every event without exactly two pointers, so lifting a
	 * finger ends the pinch. The pending level is applied first without progress text, so the
	 * cancel status that follows reads the newly applied zoom.
	 */
	void cancelPinchZoom() {
		LOG("cancel pinch zoom");

		// cancel pinch zoom
		if (!isPinching()) {
			NoOp.doNothing();
		} else {
			applyPendingZoom(false);
			showZoomStatus(R.string.pinch_zoom_cancel);
			zoomStart = 0;
			onPinchEnd();
		}
	}

	/**
	 * Called in this class only from sendMessageSafe, with the lock held.
	 */
	public native int SendMessageJni(int msg, int wParam, int lParam);
	/**
	 * Returns the previous colour so a caller can restore it.
	 */
	public int SetBkColor(int color) {
		int oldColor = bkColor;
		bkColor = color;
		return oldColor;
	}
	boolean isPinching() {
		return zoomStart > 0;
	}

	/**
	 * Takes no lock, so the caller must already hold it.
	 */
	public int zoomGetEmulatedUnsafe() {
		int result = zoomGetEmulated();
		LOG_ZOOM("zoomGetEmulatedUnsafe() = " + result);
		return (result);
	}

	/**
	 * Same locking pattern as layoutContentSafe; returns 0 when interrupted, which startZoom then
	 * treats as "no pinch".
	 */
	private int zoomGetEmulatedSafe() {
		try {
			if (AnApplication.hasLock()) {
				return zoomGetEmulatedUnsafe();
			} else {
				AnApplication.lock();
				try {
					return zoomGetEmulatedUnsafe();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Replays a focus gain with FOCUS_DOWN and no previous rect while the view is already focused.
	 * This notifies the content, the activity and the superclass again.
	 */
	public void notifyFocusGained() {
		if (isFocused()) {
			onFocusChanged(true, FOCUS_DOWN, null);
		}
	}

	public static class State extends BaseSavedState {
		protected State() {
			super((Parcel) null);
		}
	}

	/**
	 * Runs from each constructor and again on attach, which restores activity after onDestroyView
	 * cleared it. Clearing will-not-draw makes sure onDraw is called.
	 */
	protected void initView() {
		activity = (AnCommandActivity) getContext();
		setWillNotDraw(false);
	}

	/**
	 * If a pinch is already running, the original baseline is kept. If canStartPinch refuses, the
	 * state is reset. Otherwise the status is shown, the timer is pushed a second away, and the
	 * baseline zoom and finger distance are recorded for doZoom.
	 */
	void startZoom(float distance) {
		LOG("startZoom");
		if (isPinching()) {
			NoOp.doNothing();
		} else if (!canStartPinch()) {
			LOG("not starting pinch zoom");
			zoomStart = 0;
		} else {
			LOG("starting pinch zoom");
			showZoomStatus(R.string.pinch_zoom_start);
			restartZoomLater();
			zoomStart = zoomGetEmulatedSafe();
			pinchStartDistance = distance;
			onPinchStart();
		}
	}

	public void handleTouch(MotionEvent motionEvent) {
		handlePinchEvent(motionEvent);
	}

	/**
	 * Starts the pinch lazily when a two-finger move arrives first. The level is baseline ×
	 * distance ÷ start distance, rounded: 100 × 300 ÷ 200 + 0.5 = 150.5, which becomes 150. The
	 * level is only recorded here; a later timer tick applies it.
	 */
	void doZoom(float distance) {
		LOG("doZoom");
		if (!isPinching()) {
			startZoom(distance);
		}
		if (isPinching()) {
			int zoomLevel = (int)((zoomStart * distance) / pinchStartDistance + 0.5);
			if (!isPinchEnabled()) {
				LOG("not doing pinch zoom");
			} else {
				LOG("doing pinch zoom");
				requestZoomLater(zoomLevel);
			}
		}
	}

	/**
	 * getAction() is not masked, so index-tagged pointer down and up actions land in the default
	 * branch. In practice the first two-finger move starts the pinch through doZoom.
	 */
	public void handlePinchEvent(MotionEvent motionEvent) {
		if (motionEvent.getPointerCount() != 2) {
			cancelPinchZoom();
		} else {
			float mx = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
			float my = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;

			float dx = motionEvent.getX(1) - motionEvent.getX(0);
			float dy = motionEvent.getY(1) - motionEvent.getY(0);
			float distance = FloatMath.sqrt(dx * dx + dy * dy);

			final int action = motionEvent.getAction();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				LOG("pinch: down");
				startZoom(distance);
				break;

			case MotionEvent.ACTION_MOVE:
				LOG("pinch: move");
				doZoom(distance);
				break;

			case MotionEvent.ACTION_UP:
				LOG("pinch: ignore up");
				break;

			default:
				LOG("pinch: ignore action = " + action);
				break;
			}
		}
	}

	/**
	 * With show false, as in cancelPinchZoom, the progress status is skipped but the zoom is still
	 * applied and the flag cleared.
	 */
	public void applyPendingZoom(boolean show) {
		if (zoom_later) {
			if (show) showZoomStatus(R.string.pinch_zoom_progress);
			applyZoomSafe(pending_zoom);
			cancelZoomLater();
		}
	}

	/**
	 * Default accepts every point; subclasses may override.
	 */
	public boolean shouldHandlePoint(boolean up, Point scrollByNeeded) {
		return true;
	}

	/**
	 * Discards the native result and always returns true.
	 */
	public boolean sendMessage(int message, int wParam, int lParam) {
		sendMessageSafe(message, wParam, lParam);
		return true;
	}

	/**
	 * Returns 0 on interruption, which cannot be told apart from a native result of 0.
	 */
	public int sendMessageSafe(int message, int wParam, int lParam) {
		try {
			if (AnApplication.hasLock()) {
				return SendMessageJni(message, wParam, lParam);
			} else {
				AnApplication.lock();
				try {
					return SendMessageJni(message, wParam, lParam);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Here the try covers only the unlocked path, but the behaviour matches the other wrappers. If
	 * interrupted, the frame shows only the background that onDraw already filled.
	 */
	public void drawContentSafe(Canvas canvas) {
		if (AnApplication.hasLock()) {
			drawContent(canvas);
		} else {
			try {
				AnApplication.lock();
				try {
					drawContent(canvas);
				} finally {
					AnApplication.unlock();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * size is in and out: measureContent fills it. On interruption it keeps whatever the caller
	 * passed in.
	 */
	public void measureContentSafe(Point size) {
		try {
			if (AnApplication.hasLock()) {
				measureContent(size);
			} else {
				AnApplication.lock();
				try {
					measureContent(size);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		LOG("OnMeasure: " + size.x + "px " + size.y + "px");
	}

	public void focusContent(boolean gainFocus, int direction, Rect rect) {
		try {
			if (AnApplication.hasLock()) {
				onFocusRect(gainFocus, direction, rect);
			} else {
				AnApplication.lock();
				try {
					onFocusRect(gainFocus, direction, rect);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The boolean from onKeyAction is dropped, and onKeyDown marks the key processed regardless.
	 */
	public void invokeKeyAction(int keyCode, int action, int metaState, boolean ctrl, boolean shift) {
		try {
			if (AnApplication.hasLock()) {
				onKeyAction(keyCode, action, metaState, ctrl, shift);
			} else {
				AnApplication.lock();
				try {
					onKeyAction(keyCode, action, metaState, ctrl, shift);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false on interruption, unlike the default shouldHandlePoint, which returns true.
	 */
	public boolean shouldHandlePointSafe(boolean up, Point scrollByNeeded) {
		try {
			boolean result = false;
			if (AnApplication.hasLock()) {
				result = shouldHandlePoint(up, scrollByNeeded);
			} else {
				AnApplication.lock();
				try {
					result = shouldHandlePoint(up, scrollByNeeded);
				} finally {
					AnApplication.unlock();
				}
			}
			return result;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Left edge of the visible area in content coordinates, or 0 without a horizontal wrapper.
	 */
	public int getDisplayRectLeft() {
		int x = 0;
		if (horizontalScrollView != null) {
			x = horizontalScrollView.getScrollX();
		}
		return x;
	}

	/**
	 * Visible width plus the horizontal offset. For example, 500 − (10 + 10) + 200 = 680.
	 */
	public int getDisplayRectRight() {
		int x = 0;
		if (horizontalScrollView != null) {
			x = getScrollViewLayoutRectWidthWithPadding();
			x -= scrollView.getPaddingLeft() + scrollView.getPaddingRight();
			x += horizontalScrollView.getScrollX();
		}
		return x;
	}

	public int getDisplayRectTop() {
		int y = 0;
		if (scrollView != null) {
			y = scrollView.getScrollY();
		}
		return y;
	}

	/**
	 * Same shape as the right edge, using the vertical wrapper's height, paddings and offset.
	 */
	public int getDisplayRectBottom() {
		int y = 0;
		if (scrollView != null) {
			y = getScrollViewLayoutRectHeightWithPadding();
			y -= scrollView.getPaddingTop() + scrollView.getPaddingBottom();
			y += scrollView.getScrollY();
		}
		return y;
	}

	/**
	 * Subclass hooks: refuse to start or apply a pinch, or react when it starts and ends.
	 */
	protected boolean canStartPinch() {
		return true;
	}

	protected boolean isPinchEnabled() {
		return true;
	}

	protected void onPinchStart() {
	}

	protected void onPinchEnd() {
	}

	/**
	 * Forwards to onSizeChanged only when the inner width or height differs from the last call.
	 * The sizes are stored afterwards either way, so an unchanged size fires nothing.
	 */
	public void onHorizontalScrollViewSizeChanged(int w, int h, int oldw, int oldh) {
		int currentWidth = getLayoutRectWidthMinusPadding();
		int currentHeight = getLayoutRectHeightMinusPadding();

		LOG("onHorizontalScrollViewSizeChanged: current " + currentWidth + " " + currentHeight);
		LOG("onHorizontalScrollViewSizeChanged: last " + last_width + " " + last_height);
		if (currentWidth != last_width) {
			LOG("onHorizontalScrollViewSizeChanged: width changed");
			onSizeChanged(w, h, oldw, oldh);
		} else if (currentHeight != last_height) {
			LOG("onHorizontalScrollViewSizeChanged: height changed");
			onSizeChanged(w, h, oldw, oldh);
		} else {
			LOG("onHorizontalScrollViewSizeChanged: unchanged");
		}

		last_width = currentWidth;
		last_height = currentHeight;
	}

	/**
	 * Start at -1 so the first comparison normally counts as a change.
	 */
	private int last_width = -1;
	private int last_height = -1;

	/**
	 * Paired with onDetachedFromWindow, which cancels both timers, so the draw loop runs only
	 * while the view is attached.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initView();
		onViewAttached();
		startDrawTimer();
	}

	public void onViewAttached() {
	}

	/**
	 * Only logs. The registration itself is what makes the view clickable.
	 */
	public void onClick(View v) {
		LOG_EVENT("onClick");
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelDebugTimer();
		cancelDrawTimer();
	}
	/**
	 * The background is filled only inside the padding, because of the clip. The clip is restored
	 * before drawContentSafe, so the content itself is not clipped to the padding. The command state
	 * pending flag is cleared after every draw.
	 */
	protected void onDraw(Canvas canvas) {
		LOG_STARTED("onDraw");
		super.onDraw(canvas);

		if (isInEditMode()) {
			canvas.drawColor(0x80FFFFFF);
		} else {
			int w = getWidth();
			int h = getHeight();
			int mw = getMeasuredWidth();
			int mh = getMeasuredHeight();
			int sx = getScrollX();
			int sy = getScrollY();

			Rect drawingInsets = new Rect();
			drawingInsets.left = getPaddingLeft();
			drawingInsets.right = w - getPaddingRight();
			drawingInsets.top = getPaddingTop();
			drawingInsets.bottom = h - getPaddingBottom();

			// Example insets: with width 400 and paddings of 10, the fill covers x from 10 to 390.
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(drawingInsets);

			canvas.drawColor(bkColor);

			canvas.restore();

			drawContentSafe(canvas);
		}

		if (activity.m_command_state.pending) {
			activity.m_command_state.pending = false;
		}

		LOG_FINISHED("onDraw");
	}

	/**
	 * Content is notified first under the lock, then the activity if it has not been cleared, then
	 * the superclass.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		focusContent(gainFocus, direction, previouslyFocusedRect);
		if (activity == null) {
			LOG("m_activity == null");
		} else {
			activity.onViewFocusChanged(this, gainFocus, direction, previouslyFocusedRect);
		}

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public void onPointerDown(boolean down, int x, int y) {
		// Clearing this guarantees that the first move after a down is forwarded.
		mouseMoveActive = false;
		try {
			if (AnApplication.hasLock()) {
				onPointerEvent(down, x, y);
			} else {
				AnApplication.lock();
				try {
					onPointerEvent(down, x, y);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A move repeating the last drag's down flag and position is skipped. For example, after a
	 * drag to (10, 20), a second move at (10, 20) with the same flag is dropped.
	 */
	public void onPointerMove(boolean down, int x, int y) {
		if (!mouseMoveActive) {
			onPointerDrag(down, x, y);
		} else {
			if (down != lastDown || x != last_move_x || y != last_move_y) {
				onPointerDrag(down, x, y);
			} else {
				LOG("OnMouseMoveBasic(bDown, x, y) skipped");
			}
		}
	}

	/**
	 * A later request overwrites the earlier one, so only the last level before a tick is applied.
	 */
	public void requestZoomLater(int zoomLevel) {
		LOG("requestZoomLater");
		zoom_later = true;
		pending_zoom = zoomLevel;
	}

	public void applyZoomSafe(int zoomLevel) {
		try {
			if (AnApplication.hasLock()) {
				setZoomEmulated(zoomLevel);
			} else {
				AnApplication.lock();
				try {
					setZoomEmulated(zoomLevel);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public void onPointerDrag(boolean down, int x, int y) {
		// The state is recorded before the content call so that the next move compares against
		// this drag.
		mouseMoveActive = true;

		lastDown = down;
		last_move_x = x;
		last_move_y = y;
		try {
			if (AnApplication.hasLock()) {
				onPointerDragEvent(down, x, y);
			} else {
				AnApplication.lock();
				try {
					onPointerDragEvent(down, x, y);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public void onPointerRelease(boolean down, int x, int y) {
		mouseMoveActive = false;
		try {
			if (AnApplication.hasLock()) {
				onPointerUp(down, x, y);
			} else {
				AnApplication.lock();
				try {
					onPointerUp(down, x, y);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			LOG_LIFECYCLE("AnView");
		} finally {
			super.finalize();
		}
	}

	/**
	 * Expects the lock held; applyZoomSafe is the locked entry.
	 */
	public void setZoomEmulated(int zoomLevel) {
		LOG_ZOOM("SetZoomJniEmulated() = " + zoomLevel);
		applyZoom(zoomLevel);
	}

	/**
	 * Mapped keys are sent as action 1 with metaState 0 and the event's ctrl and shift state, and
	 * are always reported handled; unmapped keys fall through to super. Some pairs share a code,
	 * so the content cannot tell them apart: HOME and MOVE_HOME, CLEAR and DEL, SEARCH and F2,
	 * ENTER and NUMPAD_ENTER, and ZOOM_IN and ZOOM_OUT.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		{
			// map Android key codes to Windows virtual key codes
			int handleKeyCode = -1;
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME: handleKeyCode = 36; break;

			case KeyEvent.KEYCODE_0: handleKeyCode = 48; break;
			case KeyEvent.KEYCODE_1: handleKeyCode = 49; break;
			case KeyEvent.KEYCODE_2: handleKeyCode = 50; break;
			case KeyEvent.KEYCODE_3: handleKeyCode = 51; break;
			case KeyEvent.KEYCODE_4: handleKeyCode = 52; break;
			case KeyEvent.KEYCODE_5: handleKeyCode = 53; break;
			case KeyEvent.KEYCODE_6: handleKeyCode = 54; break;
			case KeyEvent.KEYCODE_7: handleKeyCode = 55; break;
			case KeyEvent.KEYCODE_8: handleKeyCode = 56; break;
			case KeyEvent.KEYCODE_9: handleKeyCode = 57; break;

			case KeyEvent.KEYCODE_DPAD_UP: handleKeyCode = 38; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: handleKeyCode = 40; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: handleKeyCode = 37; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: handleKeyCode = 39; break;
			case KeyEvent.KEYCODE_CLEAR: handleKeyCode = 46; break;

			case KeyEvent.KEYCODE_A: handleKeyCode = 65; break;
			case KeyEvent.KEYCODE_B: handleKeyCode = 66; break;
			case KeyEvent.KEYCODE_C: handleKeyCode = 67; break;
			case KeyEvent.KEYCODE_D: handleKeyCode = 68; break;
			case KeyEvent.KEYCODE_E: handleKeyCode = 69; break;
			case KeyEvent.KEYCODE_F: handleKeyCode = 70; break;
			case KeyEvent.KEYCODE_G: handleKeyCode = 71; break;
			case KeyEvent.KEYCODE_H: handleKeyCode = 72; break;
			case KeyEvent.KEYCODE_I: handleKeyCode = 73; break;
			case KeyEvent.KEYCODE_J: handleKeyCode = 74; break;
			case KeyEvent.KEYCODE_K: handleKeyCode = 75; break;
			case KeyEvent.KEYCODE_L: handleKeyCode = 76; break;
			case KeyEvent.KEYCODE_M: handleKeyCode = 77; break;
			case KeyEvent.KEYCODE_N: handleKeyCode = 78; break;
			case KeyEvent.KEYCODE_O: handleKeyCode = 79; break;
			case KeyEvent.KEYCODE_P: handleKeyCode = 80; break;
			case KeyEvent.KEYCODE_Q: handleKeyCode = 81; break;
			case KeyEvent.KEYCODE_R: handleKeyCode = 82; break;
			case KeyEvent.KEYCODE_S: handleKeyCode = 83; break;
			case KeyEvent.KEYCODE_T: handleKeyCode = 84; break;
			case KeyEvent.KEYCODE_U: handleKeyCode = 85; break;
			case KeyEvent.KEYCODE_V: handleKeyCode = 86; break;
			case KeyEvent.KEYCODE_W: handleKeyCode = 87; break;
			case KeyEvent.KEYCODE_X: handleKeyCode = 88; break;
			case KeyEvent.KEYCODE_Y: handleKeyCode = 89; break;
			case KeyEvent.KEYCODE_Z: handleKeyCode = 90; break;

			case KeyEvent.KEYCODE_ALT_LEFT: handleKeyCode = 164; break;
			case KeyEvent.KEYCODE_ALT_RIGHT: handleKeyCode = 165; break;
			case KeyEvent.KEYCODE_SHIFT_LEFT: handleKeyCode = 160; break;
			case KeyEvent.KEYCODE_SHIFT_RIGHT: handleKeyCode = 161; break;
			case KeyEvent.KEYCODE_TAB: handleKeyCode = 9; break;
			case KeyEvent.KEYCODE_SPACE: handleKeyCode = 32; break;
			case KeyEvent.KEYCODE_ENTER: handleKeyCode = 13; break;
			case KeyEvent.KEYCODE_DEL: handleKeyCode = 46; break;
			case KeyEvent.KEYCODE_MENU: handleKeyCode = 18; break;
			case KeyEvent.KEYCODE_SEARCH: handleKeyCode = 113; break;
			case KeyEvent.KEYCODE_PAGE_UP: handleKeyCode = 33; break;
			case KeyEvent.KEYCODE_PAGE_DOWN: handleKeyCode = 34; break;
			case KeyEvent.KEYCODE_ESCAPE: handleKeyCode = 27; break;
			case KeyEvent.KEYCODE_CTRL_LEFT: handleKeyCode = 162; break;
			case KeyEvent.KEYCODE_CTRL_RIGHT: handleKeyCode = 163; break;
			case KeyEvent.KEYCODE_CAPS_LOCK: handleKeyCode = 20; break;
			case KeyEvent.KEYCODE_SCROLL_LOCK: handleKeyCode = 145; break;
			case KeyEvent.KEYCODE_SYSRQ: handleKeyCode = 44; break;
			case KeyEvent.KEYCODE_MOVE_HOME: handleKeyCode = 36; break;
			case KeyEvent.KEYCODE_MOVE_END: handleKeyCode = 35; break;
			case KeyEvent.KEYCODE_INSERT: handleKeyCode = 45; break;

			case KeyEvent.KEYCODE_F1: handleKeyCode = 112; break;
			case KeyEvent.KEYCODE_F2: handleKeyCode = 113; break;
			case KeyEvent.KEYCODE_F3: handleKeyCode = 114; break;
			case KeyEvent.KEYCODE_F4: handleKeyCode = 115; break;
			case KeyEvent.KEYCODE_F5: handleKeyCode = 116; break;
			case KeyEvent.KEYCODE_F6: handleKeyCode = 117; break;
			case KeyEvent.KEYCODE_F7: handleKeyCode = 118; break;
			case KeyEvent.KEYCODE_F8: handleKeyCode = 119; break;
			case KeyEvent.KEYCODE_F9: handleKeyCode = 120; break;
			case KeyEvent.KEYCODE_F10: handleKeyCode = 121; break;
			case KeyEvent.KEYCODE_F11: handleKeyCode = 122; break;
			case KeyEvent.KEYCODE_F12: handleKeyCode = 123; break;

			case KeyEvent.KEYCODE_NUM_LOCK: handleKeyCode = 144; break;
			case KeyEvent.KEYCODE_NUMPAD_0: handleKeyCode = 96; break;
			case KeyEvent.KEYCODE_NUMPAD_1: handleKeyCode = 97; break;
			case KeyEvent.KEYCODE_NUMPAD_2: handleKeyCode = 98; break;
			case KeyEvent.KEYCODE_NUMPAD_3: handleKeyCode = 99; break;
			case KeyEvent.KEYCODE_NUMPAD_4: handleKeyCode = 100; break;
			case KeyEvent.KEYCODE_NUMPAD_5: handleKeyCode = 101; break;
			case KeyEvent.KEYCODE_NUMPAD_6: handleKeyCode = 102; break;
			case KeyEvent.KEYCODE_NUMPAD_7: handleKeyCode = 103; break;
			case KeyEvent.KEYCODE_NUMPAD_8: handleKeyCode = 104; break;
			case KeyEvent.KEYCODE_NUMPAD_9: handleKeyCode = 105; break;
			case KeyEvent.KEYCODE_NUMPAD_DIVIDE: handleKeyCode = 111; break;
			case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: handleKeyCode = 106; break;
			case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: handleKeyCode = 109; break;
			case KeyEvent.KEYCODE_NUMPAD_ADD: handleKeyCode = 107; break;
			case KeyEvent.KEYCODE_NUMPAD_DOT: handleKeyCode = 110; break;
			case KeyEvent.KEYCODE_NUMPAD_COMMA: handleKeyCode = 108; break;
			case KeyEvent.KEYCODE_NUMPAD_ENTER: handleKeyCode = 13; break;

			case KeyEvent.KEYCODE_ZOOM_IN: handleKeyCode = 251; break;
			case KeyEvent.KEYCODE_ZOOM_OUT: handleKeyCode = 251; break;

			default: handleKeyCode = -1; break;
			}

			if (handleKeyCode != -1) {
				invokeKeyAction(handleKeyCode, 1, 0, event.isCtrlPressed(), event.isShiftPressed());
				processed = true;
			}
		}
		if (!processed) {
			return super.onKeyDown(keyCode, event);
		}
		return (processed);
	}

	/**
	 * Scrolls to the last single-finger touch, rounded, unless a pinch is active. Returning false
	 * leaves the long press unhandled for the framework's default handling.
	 */
	public boolean onLongClick(View view) {
		LOG_EVENT("onLongClick");
		if (isPinching()) {
			LOG("long press ignored during zoom");
		} else {
			scrollToPoint((int)(touchX + 0.5), (int)(touchY + 0.5));
		}
		return false;
	}

	public void onRestoreInstanceState(Parcelable state) {
		LOG("onRestoreInstanceState");
		LOG("not saving");
		super.onRestoreInstanceState(state);
	}

	/**
	 * Adds nothing to the superclass state; the restore side likewise only delegates.
	 */
	public Parcelable onSaveInstanceState() {
		LOG("onSaveInstanceState");
		LOG("not saving");
		return super.onSaveInstanceState();
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		LOG_STARTED("onScrollChanged " + left + " " + top + " " + oldLeft + " " + oldTop);
		super.onScrollChanged(left, top, oldLeft, oldTop);
		LOG_FINISHED("onScrollChanged");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		LOG("onSizeChanged " + w + " " + h + " " + oldw + " " + oldh);

		super.onSizeChanged(w, h, oldw, oldh);

		final View view = this;
		final int ww = view.getWidth();
		final int wh = view.getHeight();
		final int mw = view.getMeasuredWidth();
		final int mh = view.getMeasuredHeight();
		layoutContentSafe(w, h, oldw, oldh);
	}

	/**
	 * The touch point is tracked before dispatch so onLongClick sees the latest position. Pinch
	 * handling comes after single-pointer dispatch, and super runs last for click and long-press
	 * detection and supplies the return value.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		logTouchEvent(motionEvent);
		trackTouchPoint(motionEvent);
		dispatchTouchAction(motionEvent);
		handleTouch(motionEvent);
		return super.onTouchEvent(motionEvent);
	}

	public void logTouchEvent(MotionEvent motionEvent) {
		int count = motionEvent.getPointerCount();
		LOG("onTouchEvent: At time " + motionEvent.getEventTime() + " action " + motionEvent.getAction());
		for (int i = 0; i < count; i++) {
			LOG("onTouchEvent:   pointer " + motionEvent.getPointerId(i) + "(" + motionEvent.getX(i) + "," + motionEvent.getY(i) + ")");
		}
	}

	/**
	 * Only single-finger down, move and up update the point, so a pinch never moves the long-press
	 * target.
	 */
	public void trackTouchPoint(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (motionEvent.getPointerCount() == 1) {
				touchX = motionEvent.getX(0);
				touchY = motionEvent.getY(0);
			}
		}
	}

	public void dispatchTouchAction(MotionEvent motionEvent) {
		// down is true for down and move and false for up. Adding 0.5 before truncating rounds
		// non-negative coordinates, so 12.6 gives 13; a negative value truncates toward zero, so
		// −0.7 gives 0.
		boolean down = false;
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			down = true;
		}
		if (motionEvent.getPointerCount() == 1) {
			final int action = motionEvent.getAction();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				onPointerDown(down, (int)(motionEvent.getX(0) + 0.5), (int)(motionEvent.getY(0) + 0.5));
				break;

			case MotionEvent.ACTION_MOVE:
				onPointerMove(down, (int)(motionEvent.getX(0) + 0.5), (int)(motionEvent.getY(0) + 0.5));
				break;

			case MotionEvent.ACTION_UP:
				onPointerRelease(down, (int)(motionEvent.getX(0) + 0.5), (int)(motionEvent.getY(0) + 0.5));
				break;
			}
		}
	}

	/**
	 * Does no null check; scrollToOffset checks scrollView before calling it.
	 */
	public void scrollVertical(int dy) {
		scrollView.scrollBy(0, dy);
	}

	public void scrollToPoint(int doc_x, int doc_y) {
		// Cleared so the next move after the scroll is forwarded even at the same position.
		mouseMoveActive = false;
		try {
			if (AnApplication.hasLock()) {
				applyScroll(doc_x, doc_y);
			} else {
				AnApplication.lock();
				try {
					applyScroll(doc_x, doc_y);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resource string must contain a format placeholder for an integer; the zoom is read under
	 * the lock and shown in status slot 1.
	 */
	public void showZoomStatus(int resourceId) {
		int percent = zoomGetEmulatedSafe();
		String zoomString = String.format(activity.getLocalizedString(resourceId), percent);
		activity.SetStatusText(1, zoomString);
	}

	public void scrollToOffset(final int index, int scroll_x, int scroll_y) {
		// Index -2 also forces a redraw. savedIndex holds the index only for the duration of each
		// relative scrollBy and returns to -1 afterwards.
		if (index == -2) {
			invalidate();
		}

		if (horizontalScrollView == null) {
			LOG("m_horizontal_scroll_view == null");
		} else {
			scrollView.savedIndex = index;
			horizontalScrollView.scrollBy(scroll_x, 0);
			scrollView.savedIndex = -1;
		}

		if (scrollView == null) {
			LOG("m_scroll_view == null");
		} else {
			scrollView.savedIndex = index;
			scrollVertical(scroll_y);
			scrollView.savedIndex = -1;
		}
	}

	/**
	 * Absolute positions: each axis is set on its own wrapper, with the other coordinate fixed at
	 * 0.
	 */
	public void scrollToPosition(int scroll_x, int scroll_y) {
		if (horizontalScrollView == null) {
			LOG("m_horizontal_scroll_view == null");
		} else {
			horizontalScrollView.scrollTo(scroll_x, 0);
		}

		if (scrollView == null) {
			LOG("m_scroll_view == null");
		} else {
			scrollView.scrollTo(0, scroll_y);
		}
	}


	@Override
	public void scrollBy(int x, int y) {
		LOG("scrollBy " + x + " " + y);
		super.scrollBy(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		LOG("scrollTo " + x + " " + y);
		super.scrollTo(x, y);
	}

	/**
	 * Three layers of padding are removed. For example, 600 from the horizontal wrapper, minus 5 +
	 * 5 on the vertical wrapper, minus 10 + 10 on this view, gives 570.
	 */
	public int getLayoutRectHeightMinusPadding() {
		LOG_STARTED("getLayoutRectHeightMinusPadding getScreenVertical() = " + activity.getScreenVertical());

		int height = getScrollViewLayoutRectHeightWithPadding();
		if (scrollView == null) {
			LOG("getLayoutRectHeightMinusPadding: scroll_view == null");
		} else {
			LOG("getLayoutRectHeightMinusPadding: m_scroll_view.getPaddingTop() = " + scrollView.getPaddingTop());
			height -= scrollView.getPaddingTop();
			LOG("getLayoutRectHeightMinusPadding: m_scroll_view.getPaddingBottom() = " + scrollView.getPaddingBottom());
			height -= scrollView.getPaddingBottom();
		}
		LOG("getLayoutRectHeightMinusPadding: estimated height with padding = " + height);

		LOG("getLayoutRectHeightMinusPadding: getPaddingTop() = " + getPaddingTop());
		height -= getPaddingTop();
		LOG("getLayoutRectHeightMinusPadding: getPaddingBottom() = " + getPaddingBottom());
		height -= getPaddingBottom();

		LOG_FINISHED("getLayoutRectHeightMinusPadding minus padding " + height);

		return height;
	}

	/**
	 * Subtracts only the horizontal wrapper's top and bottom padding from the base height.
	 */
	public int getScrollViewLayoutRectHeightWithPadding() {
		LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding getScreenVertical() = " + activity.getScreenVertical());

		int height = getHorizontalScrollViewLayoutRectHeight();
		LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding: getHorizontalScrollViewLayoutRectHeight() = " + height);
		if (horizontalScrollView == null) {
			LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding: m_horizontal_scroll_view == null");
		} else {
			LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding: m_horizontal_scroll_view.getPaddingTop() = " + horizontalScrollView.getPaddingTop());
			height -= horizontalScrollView.getPaddingTop();
			LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding: m_horizontal_scroll_view.getPaddingBottom() = " + horizontalScrollView.getPaddingBottom());
			height -= horizontalScrollView.getPaddingBottom();
		}
		LOG_LAYOUT("getScrollViewLayoutRectHeightWithPadding: m_scroll_view estimated height with padding  = " + height);

		return (height);
	}

	/**
	 * Subtracts left and right padding at all three levels from the base width, mirroring the
	 * height calculation.
	 */
	public int getLayoutRectWidthMinusPadding() {
		LOG_STARTED("getLayoutRectWidthMinusPadding getScreenHorizontal() = " + activity.getScreenHorizontal());

		int width = getHorizontalScrollViewLayoutRectWidth();
		if (horizontalScrollView == null) {
			LOG("getLayoutRectWidthMinusPadding: m_horizontal_scroll_view == null");
		} else {
			LOG("getLayoutRectWidthMinusPadding: m_horizontal_scroll_view.getPaddingLeft() = " + horizontalScrollView.getPaddingLeft());
			width -= horizontalScrollView.getPaddingLeft();
			LOG("getLayoutRectWidthMinusPadding: m_horizontal_scroll_view.getPaddingRight() = " + horizontalScrollView.getPaddingRight());
			width -= horizontalScrollView.getPaddingRight();
		}

		if (scrollView == null) {
			LOG("getLayoutRectWidthMinusPadding: scroll_view == null");
		} else {
			LOG("getLayoutRectWidthMinusPadding: m_scroll_view.getPaddingLeft() = " + scrollView.getPaddingLeft());
			width -= scrollView.getPaddingLeft();
			LOG("getLayoutRectWidthMinusPadding: m_scroll_view.getPaddingRight() = " + scrollView.getPaddingRight());
			width -= scrollView.getPaddingRight();
		}

		LOG("getLayoutRectWidthMinusPadding: getPaddingLeft() = " + getPaddingLeft());
		width -= getPaddingLeft();
		LOG("getLayoutRectWidthMinusPadding: getPaddingRight() = " + getPaddingRight());
		width -= getPaddingRight();

		LOG_FINISHED("getLayoutRectWidthMinusPadding minus padding " + width);

		return width;
	}

	/**
	 * Subtracts only the horizontal wrapper's padding; getDisplayRectRight removes the vertical
	 * wrapper's padding itself.
	 */
	public int getScrollViewLayoutRectWidthWithPadding() {
		LOG_STARTED("getScrollViewLayoutRectWidthWithPadding getScreenHorizontal() = " + activity.getScreenHorizontal());

		int width = getHorizontalScrollViewLayoutRectWidth();
		LOG("getScrollViewLayoutRectWidthWithPadding: getHorizontalScrollViewLayoutRectHeight() = " + width);
		if (horizontalScrollView == null) {
			LOG("getScrollViewLayoutRectWidthWithPadding: m_horizontal_scroll_view == null");
		} else {
			LOG("getScrollViewLayoutRectWidthWithPadding: m_horizontal_scroll_view.getPaddingLeft() = " + horizontalScrollView.getPaddingLeft());
			width -= horizontalScrollView.getPaddingLeft();
			LOG("getScrollViewLayoutRectWidthWithPadding: m_horizontal_scroll_view.getPaddingRight() = " + horizontalScrollView.getPaddingRight());
			width -= horizontalScrollView.getPaddingRight();
		}
		LOG("getScrollViewLayoutRectWidthWithPadding: m_scroll_view estimated width with padding  = " + width);

		return (width);
	}

	/**
	 * Call this only when the view will not be drawn, zoomed or touched again. A later attach
	 * restores activity through initView but not the wrappers, handlers or runnables. Listeners
	 * are cleared to null.
	 */
	public void onDestroyView() {
		// manage memory
		if (horizontalScrollView == null) {
			LOG("onDestroyView : m_horizontal_scroll_view == null");
		} else {
			horizontalScrollView.release();
			horizontalScrollView = null;
		}
		if (scrollView == null) {
			LOG("onDestroyView : m_scroll_view == null");
		} else {
			scrollView.release();
			scrollView = null;
		}
		activity = null;
		gestureDetector = null;
		debugHandler = AnViewerActivity.clearHandler(debugHandler);
		debugRunnable = null;
		drawHandler = AnViewerActivity.clearHandler(drawHandler);
		drawRunnable = null;
		setOnClickListener(null);
		setOnLongClickListener(null);
	}

	GestureDetector gestureDetector = new GestureDetector(activity, new ViewLongPressListener(this));
}
