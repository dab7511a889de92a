package com.quasafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll container of a pane; its child is the vertical scroll view. The touch events
 * it takes over are also handed to the zoom target, so a pinch still reaches the view.
 */
public class AnHorizontalScrollView extends HorizontalScrollView {
	public AnView viewZoom;

	public AnHorizontalScrollView(Context context) {
		super(context);
	}

	public AnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The zoom target sees every event first; the scroll view still handles it and its result
		// is returned.
		if (viewZoom != null) {
			viewZoom.handleTouch(motionEvent);
		}
		return super.onTouchEvent(motionEvent);
	}

	public void release() {
		viewZoom = null;
	}
}
