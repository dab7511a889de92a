/*
 * Hosts an AnRtfView inside a vertical scroll view and rolls it. When the scroll position comes
 * within a margin of the top or bottom of the rtf content in the current direction of travel, it
 * asks the rtf view how far to move and scrolls by that amount. Scroll changes, computeScroll,
 * edge over-scrolls and a repeating timer all feed checkForRoll, which only tests and then asks
 * the activity to post the request; roll performs the move. A move that doesn't fit the current
 * scroll range is kept as an absolute target and retried after each layout, while resetRoll's
 * target is applied on the next draw. The flags checkingForRoll, forceChecking, goingUp, rolling
 * and rollRequestSent are shared by these paths and decide which of them may act.
 */
package com.quasafen.anrtfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quasafen.activity.AnCommandActivity;
import com.quasafen.activity.AnViewerActivity;
import com.quasafen.activity.NoOp;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnScrollView;
import com.quasafen.view.AnView;

import java.util.concurrent.CancellationException;

////////////////////////////////////////////////////////////////////////////////

public class AnRollView extends AnScrollView {
	/**
	 * Gates non-forced checks in checkRollRequired. It is switched on by scrolling and by
	 * attachment, and switched off after each roll and after any check that runs and finds no roll
	 * needed.
	 */
	private boolean checkingForRoll = false;

	/**
	 * Set by onScrollChanged and checkRoll, and cleared only at the end of checkRoll; only
	 * isForceChecking reads it.
	 */
	private boolean forceChecking;
	/**
	 * Direction of travel: only the top zone is acted on while this is true, and only the bottom
	 * zone while it is false. It is updated from scroll deltas and from the edge reached in
	 * onOverScrolled, and resetRoll sets it to true.
	 */
	private boolean goingUp = false;
	/**
	 * Allows at most one edge roll from onOverScrolled until onTouchEvent clears it on the next
	 * down or up event.
	 */
	private boolean rollRequestSent = false;
	/**
	 * True only around this view's own scroll in rollBy and around the invalidate in resetRoll, so
	 * onScrollChanged can tell that scroll apart from user scrolling.
	 */
	private boolean rolling = false;
	/**
	 * Pixel distance from each end of the rtf content, added to the rtf view's padding, inside
	 * which a roll is considered; top and bottom start out equal.
	 */
	private int defaultRollMargin = 50;
	private int topMargin = defaultRollMargin;
	private int bottomMargin = defaultRollMargin;
	/**
	 * Absolute scroll y of a postponed roll, or -1 when there is none; only one is kept, and a
	 * newer one replaces the older.
	 */
	private int pendingRollScrollY = -1;

	/**
	 * Filled in initViews by casting the context, so this view must live in an AnCommandActivity.
	 */
	private AnViewerActivity commandActivity;
	/**
	 * Created with the no-argument constructor, so it runs timerTask on the thread that built the
	 * view; release swaps it out through AnViewerActivity.clearHandler.
	 */
	Handler timerHandler = new Handler(); //Creating a handler
	Runnable timerTask = new RollTimerRunnable(this);

	/**
	 * At most one is held; stopLooperThread nulls it so the next attach can start a fresh one.
	 */
	private RollLooperThread looperThread;
	private AnRtfView rtfView;

	/**
	 * Target of a scroll applied in onDraw; -1 on an axis means that axis is unset.
	 */
	private int pendingScrollX = -1;
	private int pendingScrollY = -1;

	////////////////////////////////////////////////////////////

	public AnRollView(Context context) {
		super(context);
		initViews();
	}

	public AnRollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	///////////////////////////////////////////////////////

	private void doScrollToOnDraw() {
		// Applies a pending on-draw scroll to both this view and the rtf view. An unset axis
		// becomes 0 when the other axis is set, e.g. x -1 and y 300 scroll to (0, 300). If the y
		// target is out of range, both values are kept and the next draw tries again.
		boolean scroll = false;
		int xScrollTo = 0;
		int yScrollTo = 0;

		if (pendingScrollX == -1) {
			logDebug("doScrollToOnDraw: m_xScrollToOnDraw == D_xScrollToNone");
		} else {
			xScrollTo = pendingScrollX;
			scroll = true;
		}

		if (pendingScrollY == -1) {
			logDebug("doScrollToOnDraw: m_yScrollToOnDraw == D_yScrollToNone");
		} else {
			yScrollTo = pendingScrollY;
			scroll = true;
		}

		if (scroll) {
			if (!canScrollTo(yScrollTo)) {
				logDebug("doScrollToOnDraw: can't scroll");
				logDebug("doScrollToOnDraw: Try on next draw");
			} else {
				logDebug("doScrollToOnDraw: x, y " + xScrollTo + " " + yScrollTo);
				scrollTo(xScrollTo, yScrollTo);
				scrollRtfTo(xScrollTo, yScrollTo);
				clearPendingScroll();
			}
		}
	}

	///////////////

	private void cancelScrollToForRollPending() {
		// Always ends with no pending roll target; the check only decides whether there was one to
		// drop.
		if (hasScrollToForRollPending()) {
			NoOp.doNothing();
			logDebug("cancelScrollToForRollPending:" + " error pending scroll cancelled" + " m_yScrollToForRollPending = " + pendingRollScrollY);
		}

		finishScrollToForRollPending();
	}

	///////////////

	private void finishScrollToForRollPending() {
		logDebug("finishScrollToForRollPending");
		pendingRollScrollY = -1;
	}

	private boolean hasScrollToForRollPending() {
		return pendingRollScrollY != -1;
	}


	private void startLooperThread() {
		// Creates the thread only when none is held, so repeated attaches don't start a second
		// one.
		if (looperThread == null) {
			try {
				//noinspection HardCodedStringLiteral
				final String name = "LooperTask - AnRollView";
				looperThread = new RollLooperThread(this, name);
				looperThread.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
				logDebug("LooperTask: IllegalThreadStateException");
			}
		}
	}

	private void ignoreAction() {
		logAction("ignore");
	}

	public static void logStarted(String msg) {
	}

	private void logMessage(String msg) {
		logDebug(msg);
	}

	private void setScrollToForRoll(int x, int y) {
		// Sets the on-draw targets that doScrollToOnDraw consumes, not the postponed roll target.
		pendingScrollX = x;
		pendingScrollY = y;
	}

	private void logNoRollNeeded(String msg) {
		logDebug(msg);
	}

	private void postponeScrollByForRoll(int cy) {
		logFinished("postponeScrollByForRoll: postpone cy = " + cy);
		// Turns the relative move into an absolute target from the current position, e.g. scrollY
		// 1100 and cy 150 give 1250. doScrollToForRollPending later recomputes the move from this
		// value, so the target is still reached if the position changes in between.
		int yScrollTo = getScrollY() + cy;
		postponeScrollToForRoll(yScrollTo);
	}

	private void scrollRtfTo(int xScrollTo, int yScrollTo) {
		rtfView.scrollToOnDraw(xScrollTo, yScrollTo);
	}

	private void logRollDirection(String msg) {
		logDebug(msg);
	}

	///////////////

	private void postponeScrollToForRoll(int yScrollTo) {
		logFinished("postponeScrollToForRoll: postpone y = " + yScrollTo);
		if (hasScrollToForRollPending()) {
			cancelScrollToForRollPending();
		}
		pendingRollScrollY = yScrollTo;
	}

	private void logActualDirection(String msg) {
		logDebug(msg);
	}

	private void logState(String msg) {
		logDebug("state: " + msg);
	}

	private void logError(String msg) {
		logDebug("error: " + msg);
	}

	private void logAction(String msg) {
		logDebug("action: " + msg);
	}

	///////////////

	@SuppressWarnings("FinalMethod")
	private final void logStart(String msg) {
		logDebug(msg + " started");
	}

	///////////////

	@SuppressWarnings("FinalMethod")
	private final void logFinish(String msg) {
		logDebug(msg + " finished");
	}

	///////////////

	@SuppressWarnings("FinalMethod")
	private final void logDebug(String msg) {
	}

	///////////////

	@SuppressWarnings("FinalMethod")
	private final void logDetail(String msg) {
	}

	///////////////

	private void initViews(){
		// Runs from both constructors and again on attach. findViewById searches only this view
		// and its children, which an inflated layout adds after construction, so rtfView can stay
		// null until onAttachedToWindow.
		commandActivity = (AnCommandActivity)getContext();
		rtfView = (AnRtfView) findViewById(R.id.an_rtf_view1);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	///////////////

	private void requestCheckForRoll() {
		logStart("requestCheckForRoll");
		// The check is not run here; the activity is asked to post it.
		commandActivity.postRequestCheckForRoll(this);
		logFinish("requestCheckForRoll");
	}

	////////////////////////////////////////////////////////////

	@Override
	public void release() {
		// The timer and thread are stopped before the handler and task are dropped, because
		// cancelTimer needs both of them to remove a queued callback.
		stopLooperThread();
		cancelTimer();
		commandActivity = null;
		timerHandler = AnViewerActivity.clearHandler(timerHandler);
		timerTask = null;
		rtfView = null;
		viewZoom = null;
		super.release();
	}

	/////////

	public void resetRoll(int yScrollTo) {
		logDetail("resetRoll");
		logStart("resetRoll");
		// Drops any postponed roll, stores (0, yScrollTo) for doScrollToOnDraw and requests a
		// redraw; the rolling flag covers only the invalidate call, not the later scroll in
		// onDraw. Checking is then re-enabled and the direction is set to up.
		cancelScrollToForRollPending();
		startRolling();
		invalidate();
		setScrollToForRoll(0, yScrollTo);
		stopRolling();
		startCheckingForRoll();
		goingUp = true;
		logFinish("resetRoll");
	}

	/////////

	public void scrollByChecked(int x, int y) {
		if (!canScrollBy(y)) {
			logState("!bCanScroll");
			logError("unable to scroll correctly");
		} else {
			// Calls the base scrollBy directly, bypassing this class's scrollBy override, which
			// routes into rollBy and would lead back here.
			super.scrollBy(x, y);
		}
	}

	////////////////////////////////////////////////////////////

	public boolean checkForRoll(boolean bForceCheck) {
		// Check-only pass: checkRollRequired is called with bRoll false, so nothing moves here.
		boolean bRollRequired = isRollRequired(bForceCheck);
		if (!bRollRequired) {
			logState("roll not required");
			ignoreAction();
		} else {
			logState("roll may be required");
			logAction("requesting check for roll");
			if (!bForceCheck) {
				logDebug("not forcing check");
			} else {
				logDebug("forcing check");
				// A forced check passes canCheckForRoll even while checking is off, so the flag is
				// turned on here and later non-forced checks are not blocked.
				if (isChecking()) {
					logDebug("checking for roll anyway");
				} else {
					logDebug("was not checking for roll, start checking now");
					startCheckingForRoll();
				}
			}
			requestCheckForRoll();
		}
		return bRollRequired;
	}

	////////////////////////////////////////////////////////////

	public boolean checkRollRequired(boolean bForceCheck, boolean bRoll) {
		// Returns true only when a top or bottom branch reached rollIfAllowed; with bRoll true,
		// that branch also performs the roll. Every blocked case returns false: checking off and
		// not forced, no rtf view, the rtf view awaiting a remeasure, a postponed roll pending, or
		// content shorter than the view.
		boolean bRollMaybeRequired = false;
		logStart("bRollRequiredOrDone");
		if (!canCheckForRoll(bForceCheck)) {
			logState("bRollRequiredOrDone: not checking for roll");
		} else {
			int heightRollViewMinusPadding = getViewableHeight();
			final int scrollY = getScrollY();
			if (rtfView == null) {
				logDebug("m_rtf_view == null");
			} else if (rtfView.isVerticalScrollRangeOnIdle()) {
				logState("Waiting for RtfView to remeasure");
				ignoreAction();
			} else if (hasScrollToForRollPending()) {
				logState("Waiting for layout");
				ignoreAction();
			} else {
				int heightRtfView = rtfView.getHeight();

				// Zone sizes: with a margin of 50 and rtf padding of 0, the top zone is scrollY <
				// 50. With an rtf height of 2000 and a viewable height of 800, the bottom zone is
				// scrollY > 2000 - 800 - 50 = 1150.
				int topScrollLimit = getTopScrollLimit();
				int bottomScrollLimit = getBottomScrollLimit();

				if (heightRtfView < heightRollViewMinusPadding) {
					logState("heightRtfView < heightRollViewMinusPadding");
					ignoreAction();
				} else if (scrollY < topScrollLimit && goingUp) {
					logState("Near the top of the RtfView");
					if (!goingUp) {
						logState("Going down");
						ignoreAction();
					} else {
						logState("Going up");
						bRollMaybeRequired = rollIfAllowed(bRoll, true);
					}
				} else if (scrollY > heightRtfView - heightRollViewMinusPadding - bottomScrollLimit) {
					logState("Near the bottom of the RtfView");
					if (goingUp) {
						logState("Going up");
						ignoreAction();
					} else {
						// When the rtf view is shorter than the height from
						// getLayoutParamsRectHeight, this branch treats the end of the document as
						// reached and makes no roll.
						if (heightRtfView < rtfView.getLayoutParamsRectHeight()) {
							logState("Going down");
							logState("Already at bottom of rtf document");
							ignoreAction();
							if (bRoll) {
								stopCheckingForRoll();
							}
						} else {
							logState("Going down");
							bRollMaybeRequired = rollIfAllowed(bRoll, false);
						}
					}
				}
			}
			// Checking stays on only after a check-only pass that found a roll needed, so a
			// following check is not blocked; every rolling pass and every negative result
			// switches it off.
			if (bRoll) {
				stopCheckingForRoll();
			} else if (!bRollMaybeRequired) {
				stopCheckingForRoll();
			} else {
				logDebug("not allowed to roll yet, but need to roll");
			}
		}
		logFinish("bRollRequiredOrDone");
		return bRollMaybeRequired;
	}

	/////////

	public void resume() {
		logStart("onResume");
		startChecking();
		logFinish("onResume");
	}

	/////////

	protected void logFinished(String msg) {
	}

	public boolean rollBy(int cy) {
		boolean bScrolled = false;
		// A move outside the current range is not clamped. It is stored as an absolute target,
		// retried after the next layout, and false is returned.
		if (!canScrollBy(cy)) {
			logState("!bCanScroll");
			logError("unable to roll correctly");
			postponeScrollByForRoll(cy);
		} else {
			// The rolling flag brackets the scroll so onScrollChanged skips its user-scroll
			// handling for this move.
			startRolling();
			scrollByChecked(0, cy);
			stopRolling();
			bScrolled = true;
		}
		return bScrolled;
	}

	////////////////////////////////////////////////////////////

	public boolean isRollRequired(boolean bForceCheck) {
		logStart("bRollRequired");
		boolean result = checkRollRequired(bForceCheck, false);
		logFinish("bRollRequired");
		return result;
	}

	////////////////////////////////////////////////////////////

	public boolean rollIfAllowed(boolean bRoll, boolean bUp) {
		// Always returns true: the result means a roll was needed, whether or not bRoll made it
		// happen.
		if (!bRoll) {
			logDebug("bRoll: not rolling, just checking if roll required, which it is");
		} else {
			roll(bUp);
		}
		return true;
	}

	////////////////////////////////////////////////////////////

	public void pause() {
		logStart("onPause");
		// Only the timer stops here; the looper thread keeps running until the view is detached or
		// released.
		cancelTimer();
		logFinish("onPause");
	}

	////////////////////////////////////////////////////////////

	public void roll(boolean up) {
		logStart("roll");

		logRollDirection("roll " + (up ? "up" : "down"));

		// Any postponed target is dropped first, and the distance is computed afresh from the rtf
		// view.
		cancelScrollToForRollPending();

		if (rtfView == null) {
			logDebug("m_rtf_view == null");
		} else {
			Point scrollByNeeded = new Point();
			// Fills scrollByNeeded with the offset, and the view moves by its negation, e.g. y =
			// -120 scrolls 120 px further down.
			rtfView.shouldHandlePointSafe(up, scrollByNeeded);
			// A zero vertical distance means the document is at its end in that direction;
			// otherwise the view rolls by the computed distance.
			if (-scrollByNeeded.y == 0) {
				logState("No where to go, at limit");
				if (up) {
					logAction("Trying to roll up");
					if (goingUp) {
						logState("Going up");
						stopCheckingForRoll();
					} else {
						logState("Going down");
						NoOp.doNothing();
					}
				} else {
					logAction("Trying to roll down");
					if (goingUp) {
						logState("Going up");
					} else {
						logState("Going down");
						stopCheckingForRoll();
						NoOp.doNothing();
					}
				}
			} else {
				if (up) {
					logDetail("Roll up");
					logAction("Roll up");
				} else {
					logDetail("Roll down");
					logAction("Roll down");
				}
				rollBy(-scrollByNeeded.y);
			}
		}
		// Every roll ends with checking off, whichever branch ran; user scrolling or an edge
		// over-scroll switches it back on.
		stopCheckingForRoll();
		logFinish("roll");
	}

	////////////////////////////////////////////////////////////

	public boolean canScrollTo(int yScrollTo) {
		logStart("bCanScrollTo yScrollTo = " + yScrollTo);
		// Converts an absolute target into a relative move, e.g. scrollY 300 and target 500 check
		// a move of 200.
		boolean bCanScroll = canScrollBy(yScrollTo - getScrollY());
		logFinish("bCanScrollTo bCanScroll = " + bCanScroll);
		return bCanScroll;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		int heightRollViewMinusPadding = getViewableHeight();
		final int scrollY = getScrollY();
		// Runs a check-only pass on each scroll computation; it does nothing unless checking is
		// on.
		checkForRoll(false);
	}

	/////////

	public void startChecking() {
	}

	////////////////////////////////////////////////////////////

	public boolean canScrollBy(int cy) {
		boolean bCanScroll = false;
		logStart("bCanScrollBy cy = " + cy);

		int heightRtfView = rtfView.getHeight();
		int heightRollViewMinusPadding = getViewableHeight();
		// Valid positions run from 0 to the content height minus the viewable height, e.g. 2000 -
		// 800 = 1200. scrollY 1100 with cy 150 gives 1250 and is refused, as is any move when the
		// content is shorter than the view.
		final int cyScrollRange = heightRtfView - heightRollViewMinusPadding;
		logDebug("heightRtfView = " + heightRtfView);
		logDebug("heightRollViewMinusPadding = " + heightRollViewMinusPadding);
		if (cyScrollRange < 0) {
			logState("heightRtfView < heightRollViewMinusPadding");
			logError("unable to scroll correctly");
		} else if (cy > cyScrollRange) {
			logState("cy > cyScrollRange = " + cyScrollRange);
			logError("unable to scroll correctly");
		} else {
			int yNew = getScrollY() + cy;
			if (yNew > cyScrollRange) {
				logState("yNew > cyScrollRange");
				logError("unable to scroll correctly");
			} else if (yNew < 0) {
				logState("yNew < 0");
				logError("unable to scroll correctly");
			} else {
				bCanScroll = true;
			}
		}
		logFinish("bCanScrollBy bCanScroll = " + bCanScroll);

		return bCanScroll;
	}

	////////////////////////////////////////////////////////////

	public boolean canCheckForRoll(boolean bForceCheck) {
		logState(checkingForRoll ? "checking for roll" : "not checking for roll");
		logState(bForceCheck ? "forcing check for roll" : "not forcing check for roll");

		// A forced check ignores the checking flag; isChecking is this same test without force.
		boolean bCanCheck = bForceCheck || checkingForRoll;

		logState(bCanCheck ? "actually checking for roll" : "actually not checking for roll");

		return bCanCheck;
	}

	//////////////////////////////

	public void cancelTimer() {
		logDebug("cancelTimer()");
		// Removes only the queued timerTask; a null handler after release is tolerated.
		if (timerHandler == null) {
			logDebug("m_handlerTimer == null");
		} else {
			timerHandler.removeCallbacks(timerTask);
		}
	}

	/////////

	public void onTimer() {
		logDebug("onTimer()");
		checkRoll();
		onTimerTick(); // virtual
		if (timerHandler == null) {
			logDebug("m_handlerTimer == null");
		} else {
			// Scheduling runnable to be executed after interval time
			final int milliseconds = 5000; // 5 seconds
			// Re-arms itself every 5000 ms until cancelTimer removes the callback.
			timerHandler.postDelayed(timerTask, milliseconds);
		}
	}

	////////////////////////

	@Override
	protected void finalize() throws Throwable {
		// The lifecycle log sits in try so that super.finalize runs in finally even if logging
		// throws.
		try {
			AnView.LOG_LIFECYCLE("AnRollView");
		} finally {
			super.finalize();
		}
	}

	/////////

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}

	/////////

	public void onTimerTick() {
	}

	//////////////////////////////

	public void checkRoll() {
		// A normal check runs first. If it finds nothing, the forced check below repeats it while
		// ignoring the checking flag, which roll and negative checks may have switched off.
		if (checkForRoll(false)) {
			logActualDirection("roll required and requested");
		} else {
			startForceCheckingForRoll();
			if (!isForceChecking()) {
				if (!isChecking()) {
					logMessage("no roll required, check not required");
				} else {
					logNoRollNeeded("no roll required");
				}
			} else if (checkForRoll(true)) {
				logActualDirection("by force: roll required and requested");
			} else if (!isChecking()) {
				logMessage("by force: no roll required, check not required");
			} else {
				logNoRollNeeded("by force: no roll required");
			}
		}
		// The force flag is cleared on every path, so it lasts only until the end of this call.
		stopForceCheckingForRoll();
	}

	//////////////////////////////

	public void clearPendingScroll() {
		pendingScrollX = -1;
		pendingScrollY = -1;
	}

	//////////////////////////////

	@Override
	public void invalidate() {
		super.invalidate();
	}

	///////////

	public void rollIfRequired() {
		logStart("rollIfRequired");
		logDebug("rollIfRequired: ignored");
		logFinish("rollIfRequired");
	}

	//////////////////////////////

	public int getViewableHeight() {
		// Inner height, e.g. a view 900 tall with 50 padding at top and bottom gives 800.
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	////////////////////////

	int getTopScrollLimit() {
		// e.g. a margin of 50 plus an rtf top padding of 20 gives 70 px.
		return topMargin + rtfView.getPaddingTop();
	}

	////////////////////////

	int getBottomScrollLimit() {
		return bottomMargin + rtfView.getPaddingBottom();
	}

	//////////////////////////////

	public void doScrollToForRollPending() {
		if (!hasScrollToForRollPending()) {
			NoOp.doNothing();
			logDebug("doScrollToForRollPending: no scroll pending");
		} else {
			int yScrollTo = pendingRollScrollY;
			// The target is cleared before rollBy, so a move that still doesn't fit stores the
			// same absolute value again: target 1250 at scrollY 1100 becomes rollBy(150), which
			// re-stores 1100 + 150 = 1250 for the next layout.
			finishScrollToForRollPending();
			final boolean bScrolled = rollBy(yScrollTo - getScrollY());
			if (!bScrolled) {
				NoOp.doNothing();
				logDebug("doScrollToForRollPending: error !bScrolled");
			} else {
				logDebug("doScrollToForRollPending: bScrolled");
			}
		}
	}

	public void startCheckingForRoll() {
		logAction("startCheckingForRoll");
		checkingForRoll = true;
	}

	////////////////////////////////////////////////////////////

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initViews is repeated now that the children exist, then the looper thread starts and
		// checking is enabled.
		initViews();
		startLooperThread();
		startCheckingForRoll();
		startChecking();
	}

	///////////////////////////////////////////////////////

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The thread and timer stop here but the fields stay set; release clears them.
		stopLooperThread();
		cancelTimer();
	}

	///////////////////////////////////////////////////////

	@Override
	protected void onDraw(Canvas canvas) {
		logStart("onDraw");
		// Pending on-draw scrolls are tried at the start of every draw, so resetRoll's target
		// lands on the first draw where it fits.
		doScrollToOnDraw();
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		int xScroll = getScrollX();
		int yScroll = getScrollY();
		int maxAmount = getMaxScrollAmount();
		int verticalScrollExtent = computeVerticalScrollExtent();
		int verticalScrollOffset = computeVerticalScrollOffset();
		int verticalScrollRange = computeVerticalScrollRange();

		NoOp.doNothing();
		logFinish("onDraw");
	}

	///////////////////////////////////////////////////////

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each layout can change the rtf height, so the activity is asked to post
		// doScrollToForRollPending and retry a postponed roll.
		commandActivity.postDoScrollToForRollPending();
	}

	////////////////////////////////////////////////////////////

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		logStart("onOverScrolled");

		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// clampedY means the scroll hit a vertical limit: y 0 is the top, and any other value is
		// the bottom.
		if (!clampedY) {
			ignoreAction();
		} else {
			if (scrollY == 0) {
				// Only one edge roll is sent until onTouchEvent re-arms the flag.
				if (rollRequestSent) {
					logState("already sent roll request");
					ignoreAction();
				} else {
					rollRequestSent = true;
					roll(true);
				}
				// After the roll, the direction is forced to match the edge that was reached.
				if (goingUp) {
					ignoreAction();
				} else {
					logActualDirection("onOverScrolled: actually going up");
					goingUp = true;
				}
			} else {
				if (rollRequestSent) {
					logState("already sent roll request");
					ignoreAction();
				} else {
					rollRequestSent = true;
					roll(false);
				}
				if (!goingUp) {
					ignoreAction();
				} else {
					logActualDirection("onOverScrolled: actually going down");
					goingUp = false;
				}
			}
			// Checking is switched back on after the roll turned it off, and a check-only pass
			// follows.
			startCheckingForRoll();
			checkForRoll(false);
		}
		logFinish("onOverScrolled");
	}

	////////////////////////////////////////////////////////////

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		logDebug("onRestoreInstanceState");
		logDebug("not saving");
		super.onRestoreInstanceState(state);
	}

	////////////////////////////////////////////////////////////

	@Override
	public Parcelable onSaveInstanceState() {
		logDebug("onSaveInstanceState");
		logDebug("not saving");
		return super.onSaveInstanceState();
	}

	////////////////////////////////////////////////////////////

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		logStart("onScrollChanged " + x + " " + y + " " + oldx + " " + oldy);
		int width = getWidth();
		int height = getHeight();
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		int xScroll = getScrollX();
		int yScroll = getScrollY();
		int maxAmount = getMaxScrollAmount();
		int verticalScrollExtent = computeVerticalScrollExtent();
		int verticalScrollOffset = computeVerticalScrollOffset();
		int verticalScrollRange = computeVerticalScrollRange();

		super.onScrollChanged(x, y, oldx, oldy);

		// Scrolls made by rollBy skip the direction and checking updates.
		if (isRolling()) {
			// rolling sets actual scroll position
			logState("Rolling");
			ignoreAction();
		} else {
			if (isChecking()) {
				logState("Already checking");
				NoOp.doNothing();
			} else {
				logState("Start checking again");
				startCheckingForRoll();
			}
			// Direction follows the y delta, e.g. oldy 400 to y 350 means going up; an unchanged y
			// leaves the direction as it was.
			if (y < oldy && !goingUp) {
				logState("Was going down, now going up");
				goingUp = true;
			} else if (y > oldy && goingUp) {
				logState("Was going up, now going down");
				goingUp = false;
			}
			if (x == oldx && y == oldy) {
				logDebug("scroll not actually changed");
			} else {
				checkForRoll(false);
			}
			// Sets the force flag, which checkRoll clears.
			startForceCheckingForRoll();
		}

		// The rtf view gets index 1 while rolling, and otherwise the inherited savedIndex.
		final int index = !isRolling() ? savedIndex : 1;
		rtfView.postScrollMessage(index, x, y, oldx, oldy);
		logFinish("onScrollChanged");
	}

	/////////

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		logDebug("onSizeChanged " + w + " " + h + " " + oldw + " " + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	////////////////////////////////////////////////////////////

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Down and up both clear the one-shot flag, so a fling that continues after
				// release can still trigger one edge roll; the event always reaches the base
				// handler.
				if (rollRequestSent) {
					logDebug("down: rearmed");
					rollRequestSent = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (rollRequestSent) {
					logDebug("up: rearmed");
					rollRequestSent = false;
				}
				break;
			default:
				logDebug("ignore action = " + action);
		}
		boolean bConsumed = super.onTouchEvent(me);
		logDebug("super bConsumed = " + bConsumed);
		return(bConsumed);
	}

	////////////////////////////////////////////////////////////

	public void stopCheckingForRoll() {
		logAction("stopCheckingForRoll");
		checkingForRoll = false;
	}

	/////////////////////////////////////

	public boolean isChecking() {
		return canCheckForRoll(false);
	}

	/////////////////////////////////////

	public void startForceCheckingForRoll() {
		logAction("startForceCheckingForRoll");
		forceChecking = true;
	}

	/////////////////////////////////////

	public void stopForceCheckingForRoll() {
		logAction("stopForceCheckingForRoll");
		forceChecking = false;
	}

	/////////////////////////////////////

	@Override
	public void scrollBy(int dx, int dy) {
		logDebug("scrollBy " + dx + " " + dy);
		// Every scrollBy goes through rollBy, so it is range-checked and postponed when it doesn't
		// fit; dx is ignored.
		rollBy(dy);
	}

	/////////////////////////////////////

	@Override
	public void scrollTo(int x, int y) {
		logDebug("scrollTo " + x + " " + y);
		// Unlike scrollBy, this passes straight to the base class with no range check or
		// postponing.
		super.scrollTo(x, y);
	}

	//////////////////////////////

	public boolean isForceChecking() {
		logState(forceChecking ? "force checking for roll" : "not force checking for roll");
		return forceChecking;
	}

	//////////////////////////////

	public void startRolling() {
		logAction("startRolling");
		rolling = true;
	}

	/////////////////////////////////////

	public void stopRolling() {
		logAction("stopRolling");
		rolling = false;
	}

	/////////////////////////////////////

	public boolean isRolling() {
		logState(rolling ? "rolling" : "not rolling");
		return rolling;
	}

	/////////////////////////////////////

	public void stopLooperThread() {
		if (looperThread != null) {
			try {
				looperThread.quit();
			} catch (CancellationException e) {
				e.printStackTrace();
			}
			// The reference is dropped even when quit throws CancellationException, so the next
			// attach can start a new thread.
			looperThread = null;
		}
	}

	//////////////////////////////

	public static class State extends View.BaseSavedState {
		protected State() {
			super((Parcel) null);
		}
	}
}
