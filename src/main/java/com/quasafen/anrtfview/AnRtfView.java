/*
 * Wraps a native rich-text viewer in an Android view. Almost every pointer, key, focus, layout and
 * drawing event is forwarded to a native method, while this class owns the Java side around it.
 * onAttachedToWindow wires up the vertical roll view and horizontal scroll view found in the
 * activity, creates the native view handle and starts a looper thread that receives posted scroll
 * messages. onDestroyView and onDetachedFromWindow stop that thread and delete the native handle.
 * Native calls that touch shared state hold the application-wide lock from AnApplication, and take
 * it only when the calling thread does not already hold it.
 */
package com.quasafen.anrtfview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnViewerActivity;
import com.quasafen.activity.VersionTracker;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnHorizontalScrollView;
import com.quasafen.view.AnScrollView;
import com.quasafen.view.AnView;

import java.util.concurrent.CancellationException;

public class AnRtfView extends AnView {
	public static void debugLog(String message) {
	}
	public void clearDebugCounters() {
	}
	public void logDebugCounters() {
	}
	/**
	 * Clears and then logs the debug counters before the base timer starts. Both are empty in this
	 * class, so only the base behaviour remains.
	 */
	@Override
	public void startDebugTimer() {
		LOG("onDebugTimer()");
		clearDebugCounters();
		logDebugCounters();
		super.startDebugTimer();
	}
	/**
	 * Vertical scrolling container. It is the same object as scrollView (see initView), so it is
	 * null whenever that view was not found in the activity. onDestroyView sets it to null after
	 * releasing it.
	 */
	private AnRollView m_roll_view;

	public AnRtfView(Context context) {
		super(context);
		initView();
	}
	public AnRtfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public AnRtfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	/**
	 * Hands the zoom level straight to the native side. No lock is taken here, unlike the wrappers
	 * further down.
	 */
	@Override
	public void applyZoom(int zoomLevel) {
		SetZoomJni(zoomLevel);
	}
	/**
	 * Forwards the scroll coordinates unchanged to the native OnLButtonDblClkJni entry point.
	 */
	@Override
	public void applyScroll(int x, int y) {
		OnLButtonDblClkJni(x, y);
	}
	/**
	 * The four bounds are passed by position, so i_left fills the native parameter named
	 * iParentMaxWidth, i_top fills iPosition, and so on.
	 */
	@Override
	public void layoutContent(final int i_left, final int i_top,
		final int i_right, final int i_bottom) {
		OnSizeJni(i_left, i_top, i_right, i_bottom);
	}

	/**
	 * Native entry points. Their names and signatures must match the native library's bindings, so
	 * renaming one or changing its parameters breaks the link at call time.
	 */
	public native int GetZoomJni();
	public native void SetZoomJni(int zoom_delta);
	public native void OnSizeJni
		(int iParentMaxWidth, int iPosition, int iOrigX, int iOrigY);
	public native void OnLButtonDownJni(boolean draw, int x, int y);
	public native void OnLButtonUpJni(boolean draw, int x, int y);
	public native void OnLButtonDblClkJni(int x, int y);
	/**
	 * Packs a scroll into a Message: what is 2 when the action is the activity's first or second
	 * action kind, and 1 otherwise. x and y travel in arg1 and arg2, and oldx and oldy are not
	 * carried.
	 */
	public void postScrollMessage
		(final int action, final int x, final int y,
		final int oldx, final int oldy) {
		final Message message;
		final int what;
		message = Message.obtain();
		if ( AnViewerActivity.isFirstAction(action)
			|| AnViewerActivity.isSecondAction(action)) {
			what = 2;
		} else {
			what = 1;
		}
		message.what = what;
		message.arg1 = x;
		message.arg2 = y;
		postMessage(message);
	}
	/**
	 * Each LOG call here builds its string but does nothing, because LOG is overridden with an
	 * empty body below. The only effective step is the native draw into the canvas.
	 */
	@Override
	public void drawContent(final Canvas canvas) {
		if (horizontalScrollView != null) {
			LOG("OnDrawUnsafe : horizontal_scroll_view measured width = " + horizontalScrollView.getMeasuredWidth());
			LOG("OnDrawUnsafe : horizontal_scroll_view measured height = " + horizontalScrollView.getMeasuredHeight());
			LOG("OnDrawUnsafe : horizontal_scroll_view left = " + horizontalScrollView.getLeft());
			LOG("OnDrawUnsafe : horizontal_scroll_view top = " + horizontalScrollView.getTop());
			LOG("OnDrawUnsafe : horizontal_scroll_view width = " + horizontalScrollView.getWidth());
			LOG("OnDrawUnsafe : horizontal_scroll_view height = " + horizontalScrollView.getHeight());
		}
		if (scrollView != null) {
			LOG("OnDrawUnsafe : scroll_view measured width = " + scrollView.getMeasuredWidth());
			LOG("OnDrawUnsafe : scroll_view measured height = " + scrollView.getMeasuredHeight());
			LOG("OnDrawUnsafe : scroll_view left = " + scrollView.getLeft());
			LOG("OnDrawUnsafe : scroll_view top = " + scrollView.getTop());
			LOG("OnDrawUnsafe : scroll_view width = " + scrollView.getWidth());
			LOG("OnDrawUnsafe : scroll_view height = " + scrollView.getHeight());
		}
		LOG("OnDrawUnsafe : measured width = " + getMeasuredWidth());
		LOG("OnDrawUnsafe : measured height = " + getMeasuredHeight());
		LOG("OnDrawUnsafe : left = " + getLeft());
		LOG("OnDrawUnsafe : top = " + getTop());
		LOG("OnDrawUnsafe : width = " + getWidth());
		LOG("OnDrawUnsafe : height = " + getHeight());
		OnDrawJni(canvas);
	}
	public native void OnDrawJni(Canvas canvas);
	@Override
	public void measureContent(Point lpSize) {
		OnMeasureJni(lpSize);
	}
	public native void OnMeasureJni(Point lpSize);
	/**
	 * Messages go to the looper thread only while it exists. Before startLooperTask, or after
	 * stopLooperTask, the message is dropped and only a (no-op) log line runs.
	 */
	public void postMessage(Message message) {
		if (looperTask == null) {
			LOG("m_looper_task == null");
		} else {
			looperTask.postMessage(message);
		}
	}
	@Override
	public void LOG(String s) {}

	@Override
	public native int SendMessageJni
		(final int message_whatever, final int x, final int y);
	public native boolean OnKeyDownJni
		(final int key, final int repeat_count, final int scan_code,
		boolean control, boolean shift);
	public native boolean RollJni(boolean yzoom, Point lpPoint);
	/**
	 * A pointer press or release is passed to the native button-down handler with the same down
	 * flag and coordinates.
	 */
	@Override
	public void onPointerEvent(boolean down, int x, int y) {
		OnLButtonDownJni(down, x, y);
	}

	@Override
	public void onFocusRect(boolean gainFocus, int direction, Rect lpRect) {
		OnFocusChangedJni(gainFocus, direction, lpRect);
	}
	public native void OnFocusChangedJni(boolean yzoom, int lParam, Rect lpRect);

	@Override
	public boolean onKeyAction(final int iKey, final int iRepeatCount,
		final int iScanCode, final boolean bControl, final boolean bShift) {
		return OnKeyDownJni(iKey, iRepeatCount, iScanCode, bControl, bShift);
	}

	/**
	 * The native roll call decides whether the point is handled. It receives the up flag and may
	 * read or change lpPoint.
	 */
	@Override
	public boolean shouldHandlePoint
		(boolean up, Point lpPoint) {
		return RollJni(up, lpPoint);
	}

	/**
	 * Resumes the roll view if initView found it. Otherwise it only logs.
	 */
	public void onResume() {
		final String sON_RESUME = "onResume";
		LOG_STARTED(sON_RESUME);
		if (m_roll_view == null) {
			LOG("onResume : m_roll_view == null");
		} else {
			m_roll_view.resume();
		}
		LOG_FINISHED(sON_RESUME);
	}

	private native void SelectJni(int iAction);
	/**
	 * Exceptions aside, an interrupt while waiting in lock() means the native select is skipped and
	 * only a stack trace is printed.
	 */
	public void selectPane(int iAction) {
		try {
			if ( AnApplication.hasLock()) {
				SelectJni(iAction);
			} else {
				AnApplication.lock();
				try {
					SelectJni(iAction);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vertical and horizontal positions live in two containers. The roll view takes the top
	 * offset, and the horizontal scroll view scrolls to the left offset with its own y kept at 0.
	 */
	public void resetRoll(final int mLeft, final int mTop) {
		if (m_roll_view == null) {
			LOG("m_roll_view == null");
		} else {
			m_roll_view.resetRoll(mTop);
		}
		if (horizontalScrollView == null) {
			LOG("m_horizontal_scroll_view == null");
		} else {
			horizontalScrollView.scrollTo(mLeft, 0);
		}
	}

	/**
	 * Reports a roll-view scroll, including the pinch-zoom number, to the native side under the
	 * application lock. If lock() is interrupted, the notification is skipped.
	 */
	public void notifyRollViewScroll(final int l, final int t, final int oldl, final int oldt
        , final int pinchZoomNumber) {
		try {
			if ( AnApplication.hasLock()) {
				OnAnRollViewScrollChangedJni(l, t, oldl, oldt, pinchZoomNumber);
			} else {
				AnApplication.lock();
				try {
					OnAnRollViewScrollChangedJni(l, t, oldl, oldt, pinchZoomNumber);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pointer drag is forwarded as a native mouse-move carrying the down flag and coordinates.
	 */
	@Override public void onPointerDragEvent(boolean down, int x, int y) {
		OnMouseMoveJni(down, x, y);
	}

	public native void OnMouseMoveJni
		(boolean yzoom, int lParam, int zoom_delta);

	/**
	 * Pauses the roll view if it exists, mirroring onResume.
	 */
	public void onPause() {
		final String sON_PAUSE = "onPause";
		LOG_STARTED(sON_PAUSE);
		if (m_roll_view == null) {
			LOG("onPause : m_roll_view == null");
		} else {
			m_roll_view.pause();
		}
		LOG_FINISHED(sON_PAUSE);
	}

	/**
	 * Swaps the two generic pinch-zoom messages for their rich-text variants, and passes any other
	 * string id through. For example, pinch_zoom_cancel shows as rtf_pinch_zoom_cancel.
	 */
	@Override
	public void showZoomStatus(final int iStringId) {
		final int iStringId2;
		iStringId2 =
			( iStringId == R.string.pinch_zoom_start) ?
			R.string.rtf_pinch_zoom_start :
			( iStringId == R.string.pinch_zoom_cancel) ?
			R.string.rtf_pinch_zoom_cancel :
			iStringId;
		super.showZoomStatus(iStringId2);
	}

	/**
	 * Asks the native side to apply a scroll position during drawing, under the same lock pattern.
	 * An interrupted lock() skips the call.
	 */
	public void scrollToOnDraw
		(final int scroll_x, final int scroll_y) {
		try {
			if ( AnApplication.hasLock()) {
				OnAnRollViewScrollToOnDrawJni(scroll_x, scroll_y);
			} else {
				AnApplication.lock();
				try {
					OnAnRollViewScrollToOnDrawJni(scroll_x, scroll_y);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPointerUp(boolean down, int x, int y) {
		OnLButtonUpJni(down, x, y);
	}
	/**
	 * Sizes the horizontal scroll view from screen size and orientation, then makes this view
	 * three client heights tall plus its padding. For example, a layout height minus padding of
	 * 500 with padding 10 and 10 gives 3 * 500 + 20 = 1520.
	 */
	public void updateLayoutParams() {
		if (horizontalScrollView == null) {
			LOG("m_horizontal_scroll_view == null");
		} else {
			final ViewGroup.LayoutParams lpLayoutParams;
			lpLayoutParams = horizontalScrollView.getLayoutParams();
			lpLayoutParams.width = getHorizontalScrollViewLayoutRectWidth();
			lpLayoutParams.height = getHorizontalScrollViewLayoutRectHeight();
			LOG("SetLayoutParams: "
				+ lpLayoutParams.width + " x "
				+ lpLayoutParams.height);
			horizontalScrollView.setLayoutParams(lpLayoutParams);
		}
		final int iHeight;
		final ViewGroup.LayoutParams params;
		iHeight = 3 * this.getLayoutRectHeightMinusPadding()
			+ this.getPaddingTop() + this.getPaddingBottom();
		params = this.getLayoutParams();
		params.height = iHeight;
		LOG("SetLayoutParams: " + params.width + " x "
			+ params.height);
		this.setLayoutParams(params);
	}

	/**
	 * Vertical scrolling is delegated to the roll view instead of scrolling this view itself.
	 */
	@Override
	public void scrollVertical(final int dy) {
		m_roll_view.scrollBy(0, dy);
	}

	/**
	 * Order matters: the roll view is released and viewer state restored first. The looper thread
	 * is then stopped before the native view is deleted, and the base class runs last.
	 */
	@Override
	public void onDestroyView() {
		if (m_roll_view == null) {
			LOG("onDestroyView : m_roll_view == null");
		} else {
			m_roll_view.release();
			m_roll_view = null;
		}
		restoreViewerState();
		stopLooperTask();
		deleteRtfView();
		super.onDestroyView();
	}
	public void createRtfView() {
		// When hasLock() is false, lock() runs first, and unlock() runs in finally even if the native
		// call throws. Every Jni wrapper below repeats this pattern.
		if ( AnApplication.hasLock()) {
			m_p_rtf_view = CreateRtfViewJni();
		} else {
			try {
				AnApplication.lock();
				try {
					m_p_rtf_view = CreateRtfViewJni();
				} finally {
					AnApplication.unlock();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The activity is told the view was created even when lock() was interrupted, and in that
		// case m_p_rtf_view is still 0.
		activity.findContentViews();
	}
	/**
	 * Returns the native view handle that is stored in m_p_rtf_view.
	 */
	public native long CreateRtfViewJni();
	/**
	 * Handle of the native view. 0 means no native view exists, and deleteRtfView tests for 0 to
	 * skip a second delete.
	 */
	protected long m_p_rtf_view = 0L;
	/**
	 * Only records the lifecycle event and always chains to the superclass finalizer. It does not
	 * free the native handle.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnRtfView");
		} finally {
			super.finalize();
		}
	}
	/**
	 * A handle of 0 makes this a logged no-op, so calling it from both onDestroyView and
	 * onDetachedFromWindow deletes at most once. The handle is reset to 0 after the attempt, even
	 * if lock() was interrupted.
	 */
	public void deleteRtfView() {
		if (m_p_rtf_view == (long)0) {
			LOG("DeleteRtfView m_p_rtf_view == 0");
		} else {
			try {
				if ( AnApplication.hasLock()) {
					DeleteRtfViewJni();
				} else {
					AnApplication.lock();
					try {
						DeleteRtfViewJni();
					} finally {
						AnApplication.unlock();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_p_rtf_view = 0L;
		}
	}
	public native void DeleteRtfViewJni();
	/**
	 * Asks the native side for its size and uses y unless it is 0 or 32000, which the log treats
	 * as not measured yet. In that case it falls back to the layout-params height minus padding.
	 * Padding is then added back, so with layout height 600 and padding 10 and 10 the result is
	 * 580 + 20 = 600. A measured y of 500 gives 520.
	 */
	public int getClientRectHeightUnsafe() {
		int y_on_measure = 0;
		int y_final = 0;
		final Point measure_point = new Point(0, 0);
		OnMeasureJni(measure_point);
		LOG("getClientRectHeightUnsafe: OnMeasureJni: " + measure_point.x
			+ "px " + measure_point.y + "px");
		y_on_measure = measure_point.y;
		y_final = measure_point.y;
		if ((y_final == 0)
			|| (y_final == 32000)) {
			LOG_STATE("getClientRectHeightUnsafe: Not measured yet");
			y_on_measure = getLayoutParamsRectHeight();
			LOG_ACTION("getClientRectHeightUnsafe: getLayoutParamsRectHeight = "
				+ y_on_measure);
			y_on_measure -= this.getPaddingTop() + this.getPaddingBottom();
			LOG_ACTION("getClientRectHeightUnsafe: getLayoutParamsRectHeight minus padding = "
				+ y_on_measure);
		} else {
			LOG_STATE("getClientRectHeightUnsafe: Measured");
		}
		y_final = y_on_measure + this.getPaddingTop()
			+ this.getPaddingBottom();
		LOG_ACTION("getClientRectHeightUnsafe: return measured and padded height = "
			+ y_final);
		return y_final;
	}

	/**
	 * Uses the native width unless it is 0 or 32000, otherwise the layout width minus padding, and
	 * then adds left and right padding. For example, a native x of 700 with padding 8 and 8
	 * returns 716.
	 */
	public int getClientRectWidthUnsafe() {
		final String sGET_CLIENT_RECT_WIDTH_UNSAFE = "getClientRectWidthUnsafe";
		int x_on_measure = 0;
		int x_final = 0;
		LOG_STARTED(sGET_CLIENT_RECT_WIDTH_UNSAFE);
		final Point measure_point = new Point(0, 0);
		OnMeasureJni(measure_point);
		LOG("getClientRectWidthUnsafe: OnMeasureJni: " + measure_point.x
			+ "px " + measure_point.y + "px");
		x_on_measure = measure_point.x;
		x_final = measure_point.y;
		if ((x_on_measure == 0)
			|| (x_on_measure == 32000)) {
			LOG_STATE("getClientRectWidthUnsafe: Not measured yet");
			x_on_measure = getLayoutRectWidthMinusPadding();
			LOG_ACTION("getClientRectWidthUnsafe: getLayoutRectWidthMinusPadding = "
				+ x_on_measure);
		} else {
			LOG_STATE("getClientRectWidthUnsafe: Measured");
		}
		x_final = x_on_measure + this.getPaddingLeft()
			+ this.getPaddingRight();
		LOG_ACTION("getClientRectWidthUnsafe: return measured and padded width = "
			+ x_final);
		LOG_FINISHED(sGET_CLIENT_RECT_WIDTH_UNSAFE);
		return x_final;
	}

	/**
	 * In portrait the height is two thirds of the screen's vertical size, with integer division,
	 * so 1920 gives 1280. Otherwise it is the full vertical size.
	 */
	@Override
	public int getHorizontalScrollViewLayoutRectHeight() {
		final String sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_HEIGHT =
			"getHorizontalScrollViewLayoutRectHeight";
		int iHeight = 0;
		LOG_STARTED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_HEIGHT
			+ " getScreenVertical() = " + activity.getScreenVertical());
		if (activity.m_bPortrait) {
			iHeight = activity.getScreenVertical() * 2 / 3;
			LOG_FINISHED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_HEIGHT + " portrait: 2/3 screen height "
				+ iHeight);
		} else {
			iHeight = activity.getScreenVertical();
			LOG_FINISHED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_HEIGHT + " portrait: full screen height "
				 + iHeight);
		}
		LOG_FINISHED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_HEIGHT + " height = " + iHeight);
		return iHeight;
	}
	/**
	 * The mirror of the height rule: full width in portrait, and two thirds of the horizontal size
	 * otherwise. For example, 1000 * 2 / 3 truncates to 666.
	 */
	@Override
	public int getHorizontalScrollViewLayoutRectWidth() {
		final String sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_WIDTH =
			"getHorizontalScrollViewLayoutRectWidth";
		int iWidth = 0;
		LOG_STARTED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_WIDTH
			+ " getScreenHorizontal() = "
			+ activity.getScreenHorizontal());
		if (activity.m_bPortrait) {
			iWidth = activity.getScreenHorizontal();
			LOG_FINISHED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_WIDTH + " portrait: full screen width "
				 + iWidth);
		} else {
			iWidth = activity.getScreenHorizontal() * 2 / 3;
			LOG_FINISHED(sGET_HORIZONTAL_SCROLL_VIEW_LAYOUT_RECT_WIDTH + " portrait: 2/3 screen width "
				+ iWidth);
		}
		return iWidth;
	}

	/**
	 * Thread that receives messages from postMessage. It is null when not running, and a null
	 * value is what lets startLooperTask create a fresh one.
	 */
	private RtfLooperThread looperTask;
	/**
	 * Only creates a thread when none exists, so repeated attaches do not start a second one. If
	 * start() throws IllegalThreadStateException, the field still refers to the unstarted thread.
	 */
	private void startLooperTask() {
		if (looperTask == null) {
			try {
				looperTask = new RtfLooperThread(this, "LooperTask - AnRtfView");
				looperTask.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
				LOG("LooperTask: IllegalThreadStateException");
			}
		}
	}
	/**
	 * Quits the thread and clears the field, so later posts are dropped and a later attach can
	 * start a new thread.
	 */
	public void stopLooperTask() {
		if (looperTask != null) {
			try {
				looperTask.quit();
			} catch (CancellationException e) {
				e.printStackTrace();
			}
			looperTask = null;
		}
	}

	/**
	 * Informer handle that is released in restoreViewerState. The field stores whatever
	 * AnViewerActivity.releaseInformer returns.
	 */
	private VersionTracker viewerState;
	/**
	 * Runs from every constructor, onFinishInflate and onAttachedToWindow, so it must tolerate
	 * repeats: it only re-reads the two containers and points their viewZoom back at this view.
	 * Save state is turned on once; later calls only log.
	 */
	@Override
	protected void initView() {
		super.initView();
		scrollView = (AnRollView) activity
			.findViewById(R.id.an_rtf_view1_scrollv);
		horizontalScrollView = (AnHorizontalScrollView) activity
			.findViewById(R.id.an_rtf_view1_scrollh);
		// m_roll_view is the same object as scrollView, so both are null together.
		m_roll_view = (AnRollView) scrollView;
		if ( scrollView == null ) {
			LOG("m_scroll_view == null");
		} else {
			scrollView.viewZoom = this;
		}
		if (horizontalScrollView == null) {
			LOG("m_horizontal_scroll_view == null");
		} else {
			horizontalScrollView.viewZoom = this;
		}
		if (isSaveEnabled()) {
			LOG("save already enabled");
		} else {
			LOG("save enabled");
			setSaveEnabled(true);
		}
	}
	@Override
	public int zoomGetEmulated() {
		return GetZoomJni();
	}
	/**
	 * Dialog dismissed in restoreViewerState. The field is replaced with the value
	 * AnViewerActivity.dismissDialog returns.
	 */
	private AlertDialog alertDialog;
	private native void ClearLayoutEnableJni();
	private native void OnAnRollViewScrollChangedJni
		(final int left, final int top, final int oldl, final int oldt,
		final int pinchZoomNumber);
	private native void OnAnRollViewScrollToOnDrawJni
		(final int scroll_x, final int scroll_y);
	private native void SetLayoutEnableJni();

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Called from onDestroyView to release the informer and dismiss any dialog before the native
	 * view goes away.
	 */
	public void restoreViewerState() {
		viewerState =
			AnViewerActivity.releaseInformer(viewerState);
		alertDialog =
			AnViewerActivity.dismissDialog(alertDialog);
	}

	/**
	 * Pinch zoom is always allowed to start for this view.
	 */
	@Override
	protected boolean canStartPinch() {
		return true;
	}

	@Override
	protected boolean isPinchEnabled() {
		return true;
	}

	/**
	 * Native layout is switched off for the duration of a pinch, and onPinchEnd switches it back
	 * on.
	 */
	@Override
	protected void onPinchStart() {
		clearLayoutEnabled();
	}
	@Override
	protected void onPinchEnd() {
		setLayoutEnabled();
	}
	/**
	 * The steps run in a fixed order. initView finds the containers, createRtfView makes the
	 * native handle and tells the activity, focus is then reported, and the looper thread starts
	 * before onViewAttached. A later postMessage can therefore reach the thread.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initView();
		createRtfView();
		notifyFocusGained();
		startLooperTask();
		onViewAttached();
	}
	@Override
	public void onClick(View v) {
		LOG("onClick");
		super.onClick(v);
	}
	/**
	 * Stops the looper before deleting the native view. The 0-handle guard makes this safe to
	 * follow onDestroyView.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopLooperTask();
		deleteRtfView();
	}
	/**
	 * After inflation the horizontal scroll view is made as wide as this view's layout width minus
	 * padding.
	 */
	@Override
	protected void onFinishInflate() {
		initView();
		if (horizontalScrollView != null) {
			final ViewGroup.LayoutParams params;
			params = horizontalScrollView.getLayoutParams();
			params.width = getLayoutRectWidthMinusPadding();
			horizontalScrollView.setLayoutParams(params);
		}
	}
	@Override
	protected void onLayout
		(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	/**
	 * An action mode starts only when the base class did not handle the long press, the native
	 * side reports a pane selection, and no action mode is already running. The base result is
	 * returned, so starting an action mode still returns false when the base returned false.
	 */
	@Override
	public boolean onLongClick(View v) {
		LOG("onLongClick");
		boolean did_long_press = super.onLongClick(v);
		if (!did_long_press) {
			if (!isPaneSelectionDefined()) {
				LOG("nothing was selected");
			} else {
				// m_action_mode holds the running action mode, and null means none is active.
				if (activity.m_action_mode == null) {
					activity.m_action_mode =
						startActionMode(activity.m_actionModeCallback);
				} else {
					LOG("already in action mode");
				}
			}
		}
		return did_long_press;
	}
	/**
	 * Lets an AnScrollView parent adjust layout first, then takes the content size from
	 * measureContentSafe. The height is raised to at least 400, the width to at least the
	 * suggested minimum, and padding is added before resolving against the specs. For example,
	 * content of 300 by 250 with padding 8 and 8 horizontally and 4 and 4 vertically gives
	 * required sizes of 316 by 408.
	 */
	@Override
	protected void onMeasure
		(int widthMeasureSpec, int heightMeasureSpec) {
		final String sON_MEASURE = "onMeasure";
		int desiredHeight;
		desiredHeight = 400;
		LOG_STARTED(sON_MEASURE);
		LOG_MSR("width", widthMeasureSpec);
		LOG_MSR("height", heightMeasureSpec);
		final ViewParent viewParent = getParent();
		if (viewParent == null) {
			LOG("view_parent == null");
		} else {
			if (!(viewParent instanceof AnScrollView)) {
				LOG("!(view_parent instanceof AnScrollView)");
			} else {
				((AnScrollView) getParent())
					.applyLayoutRepair(widthMeasureSpec, heightMeasureSpec);
			}
		}
		int requiredWidth;
		int requiredHeight;
		final Point measureResultOutput = new Point(0, 0);
		measureContentSafe(measureResultOutput);
		requiredWidth = measureResultOutput.x;
		requiredHeight = measureResultOutput.y;
		requiredHeight = requiredHeight < desiredHeight ?
			desiredHeight : requiredHeight;
		final int minWidth = getSuggestedMinimumWidth();
		final int minHeight = getSuggestedMinimumHeight();
		LOG_VIEW("SuggestedMinimum: " + minWidth + "px " + minHeight + "px");
		requiredWidth = Math.max(requiredWidth, minWidth);
		final int innerPadH = getPaddingLeft() + getPaddingRight();
		final int innerPadV = getPaddingTop() + getPaddingBottom();
		LOG_VIEW("Padding: " + innerPadH + "px " + innerPadV + "px");
		requiredWidth += innerPadH;
		requiredHeight += innerPadV;
		LOG_VIEW("MeasuredAndPadded: " + requiredWidth + "px " + requiredHeight + "px");
		int measuredWidth;
		int measuredHeight;
		measuredWidth = resolveSizeAndState(requiredWidth, widthMeasureSpec, 0);
		resolveSize(requiredWidth, widthMeasureSpec);
		measuredHeight = resolveSizeAndState(requiredHeight, heightMeasureSpec, 0);
		resolveSize(requiredHeight, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		LOG_VIEW("getMeasuredWidth() = " + getMeasuredWidth() + "px, " + "getMeasuredHeight() = " + getMeasuredHeight() + "px");
		LOG_FINISHED(sON_MEASURE);
	}
	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		LOG("onRestoreInstanceState");
		LOG("not saving");
		super.onRestoreInstanceState(state);
	}
	@Override
	public Parcelable onSaveInstanceState() {
		LOG("onSaveInstanceState");
		LOG("not saving");
		return super.onSaveInstanceState();
	}
	@Override
	protected void onScrollChanged
		(final int l, final int t, final int oldl, final int oldt) {
		LOG_STARTED("onScrollChanged " + l + " " + t + " " + oldl + " "
			+ oldt);
		super.onScrollChanged(l, t, oldl, oldt);
		LOG_FINISHED("onScrollChanged");
	}

	/**
	 * Re-enables native layout under the lock, and is called when a pinch ends. An interrupted
	 * lock() leaves layout disabled.
	 */
	public void setLayoutEnabled() {
		try {
			if ( AnApplication.hasLock()) {
				SetLayoutEnableJni();
			} else {
				AnApplication.lock();
				try {
					SetLayoutEnableJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Disables native layout under the lock at pinch start.
	 */
	public void clearLayoutEnabled() {
		try {
			if ( AnApplication.hasLock()) {
				ClearLayoutEnableJni();
			} else {
				AnApplication.lock();
				try {
					ClearLayoutEnableJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void scrollBy(final int x, final int y) {
		LOG("scrollBy " + x + " " + y);
		super.scrollBy(x, y);
	}
	@Override
	public void scrollTo(int x,int y) {
		LOG("scrollTo " + x + " " + y);
		super.scrollTo(x,y);
	}

	/**
	 * Returns the native clipboard text for the whole document or the current selection, as chosen
	 * by bAll. It returns null if lock() was interrupted.
	 */
	public String getClipboardText(boolean bAll) {
		String clipboard_text = null;
		try {
			if ( AnApplication.hasLock()) {
				clipboard_text =
					strGetClipboardJni(bAll);
			} else {
				AnApplication.lock();
				try {
					clipboard_text =
						strGetClipboardJni(bAll);
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return clipboard_text;
	}
	private native String strGetClipboardJni(boolean draw);
	/**
	 * Returns false if lock() was interrupted, as canUp, canZoomIn and canZoomOut also do.
	 */
	public boolean canBacktrack() {
		boolean can = false;
		try {
			if ( AnApplication.hasLock()) {
				can =
					bCanBacktrackJni();
			} else {
				AnApplication.lock();
				try {
					can =
						bCanBacktrackJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return can;
	}
	private native boolean bCanBacktrackJni();
	public boolean canUp() {
		boolean can = false;
		try {
			if ( AnApplication.hasLock()) {
				can =
					bCanUpJni();
			} else {
				AnApplication.lock();
				try {
					can =
						bCanUpJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return can;
	}
	public boolean canZoomIn() {
		boolean can = false;
		try {
			if ( AnApplication.hasLock()) {
				can =
					bCanZoomInJni();
			} else {
				AnApplication.lock();
				try {
					can =
						bCanZoomInJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return can;
	}
	private native int i_docGetCurrentJni();
	private native int i_docGetNumJni();
	private native boolean bCanUpJni();
	private native boolean bCanZoomInJni();
	private native boolean bCanZoomOutJni();
	private native boolean bPaneSelectionDefinedJni();
	private native boolean bSetVerticalScrollRangeOnIdleJni();
	private native String strGetStartPathJni();
	public boolean canZoomOut() {
		boolean can = false;
		try {
			if ( AnApplication.hasLock()) {
				can =
					bCanZoomOutJni();
			} else {
				AnApplication.lock();
				try {
					can =
						bCanZoomOutJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return can;
	}
	/**
	 * Returns -1 if lock() was interrupted. getCurrentDocument uses the same fallback.
	 */
	public int getDocumentCount() {
		int count = -1;
		try {
			if ( AnApplication.hasLock()) {
				count = i_docGetNumJni();
			} else {
				AnApplication.lock();
				try {
					count = i_docGetNumJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return count;
	}
	public int getCurrentDocument() {
		int doc = -1;
		try {
			if ( AnApplication.hasLock()) {
				doc = i_docGetCurrentJni();
			} else {
				AnApplication.lock();
				try {
					doc = i_docGetCurrentJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Native start path, or null if lock() was interrupted.
	 */
	public String getStartPath() {
		String start_path = null;
		try {
			if ( AnApplication.hasLock()) {
				start_path =
					strGetStartPathJni();
			} else {
				AnApplication.lock();
				try {
					start_path =
						strGetStartPathJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return start_path;
	}
	/**
	 * Returns the native flag under the lock, and false if lock() was interrupted.
	 */
	public boolean isVerticalScrollRangeOnIdle() {
		boolean is_on_idle = false;
		try {
			if ( AnApplication.hasLock()) {
				is_on_idle =
					bSetVerticalScrollRangeOnIdleJni();
			} else {
				AnApplication.lock();
				try {
					is_on_idle =
						bSetVerticalScrollRangeOnIdleJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return is_on_idle;
	}
	/**
	 * Used by onLongClick to decide whether an action mode may start. It returns false if lock()
	 * was interrupted.
	 */
	public boolean isPaneSelectionDefined() {
		boolean can = false;
		try {
			if ( AnApplication.hasLock()) {
				can =
					bPaneSelectionDefinedJni();
			} else {
				AnApplication.lock();
				try {
					can =
						bPaneSelectionDefinedJni();
				} finally {
					AnApplication.unlock();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return can;
	}

	public static class State extends View.BaseSavedState {
		protected State() {
			super((Parcel) null);
		}
	}
}
