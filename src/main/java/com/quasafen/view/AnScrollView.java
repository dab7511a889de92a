package com.quasafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical scroll container of a content view. The touch events it takes over from its child are
 * also handed to the zoom target, so a pinch still reaches the view. The child's measure specs are
 * kept through MeasureRepairHelper, and the child is measured again with the last good ones.
 */
public class AnScrollView extends ScrollView {
	public AnView viewZoom;
	/**
	 * The index of the scroll action in progress, -1 when none is.
	 */
	protected int savedIndex = -1;
	private final MeasureRepairHelper measureRepairHelper = new MeasureRepairHelper();

	public AnScrollView(Context context) {
		super(context);
	}

	public AnScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called by the child from its own onMeasure with the specs it was given.
	 */
	public void applyLayoutRepair(int widthMeasureSpec, int heightMeasureSpec) {
		measureRepairHelper.saveSpecForScrollView(this, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must follow super.onMeasure, which measures the child first; remeasure then replaces
		// that result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			measureRepairHelper.remeasure(getChildAt(0));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The zoom target sees every event before the scroll view handles it.
		if (viewZoom != null) {
			viewZoom.handleTouch(motionEvent);
		}
		return super.onTouchEvent(motionEvent);
	}

	public void release() {
		viewZoom = null;
		// Clears the saved specs, so a reused view does not remeasure with stale ones.
		measureRepairHelper.reset();
	}
}
