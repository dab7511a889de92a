package com.quasafen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quasafen.activity.AnViewerActivity;

import java.util.concurrent.CancellationException;

/**
 * Root of the main layout, holding the document pane and the tree pane: one above the other in
 * portrait, side by side in landscape. The activity sizes the panes from this view's size once it
 * has one (AnViewerActivity.getScreenHorizontal/getScreenVertical).
 */
public class AnContentView extends LinearLayout {
	/**
	 * Cleared by release, so later keyboard checks only log.
	 */
	private AnViewerActivity activity;
	private LooperTask looperTask;

	public static void logText(String string) {
	}

	public static void logDebug(String string) {
	}

	public AnContentView(Context context) {
		super(context);
		initView();
	}

	public AnContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// The view must be inflated with an AnViewerActivity as its context; any other context
		// throws ClassCastException.
		activity = (AnViewerActivity) getContext();
		// The orientation is read once, at construction, and is not updated later.
		setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? VERTICAL : HORIZONTAL);
	}

	public boolean hasSize() {
		// False until a layout has given the view a nonzero width and height.
		return getWidth() > 0 && getHeight() > 0;
	}

	public int getContentWidth() {
		// Negative if the padding is wider than the view.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Runs on the looper thread after this view changed size, as it does when the soft keyboard is
	 * shown or hidden. The pane sizes follow this view's size, so the activity is asked to lay the
	 * panes out again on the UI thread.
	 */
	public void checkSoftKeyboardHidden(boolean bRequestLayout) {
		// Read once into a local, so the null check and the call below use the same value.
		final AnViewerActivity viewerActivity = activity;
		if (!bRequestLayout) {
			logText("no layout requested");
		} else if (viewerActivity == null) {
			logDebug("activity == null");
		} else {
			viewerActivity.postRequestLayout(this);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// There is no task before attach or after detach, so a size change then is only logged.
		if (looperTask == null) {
			logText("looperTask == null");
		} else {
			Message message = Message.obtain();
			message.what = 1;
			looperTask.postMessage(message);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startLooperTask();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopLooperTask();
	}

	public void release() {
		stopLooperTask();
		activity = null;
	}

	private void startLooperTask() {
		if (looperTask == null) {
			try {
				// One thread per attach; detach drops it, and the next attach starts a fresh one.
				looperTask = new LooperTask(this, "LooperTask - AnContentView");
				looperTask.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
				logDebug("LooperTask: IllegalThreadStateException");
			}
		}
	}

	private void stopLooperTask() {
		if (looperTask != null) {
			try {
				looperTask.quit();
			} catch (CancellationException e) {
				e.printStackTrace();
			}
			// Cleared even if quit threw, so the next attach creates a new task.
			looperTask = null;
		}
	}
}
