/*
 * Reacts to swipes from each screen edge reported through EdgeGestureListener by showing a short
 * toast that names the edge, and returns true from every handler.
 */
package com.quasafen.activity;

import android.widget.Toast;

class ViewerEdgeListener extends EdgeGestureListener {

	/**
	 * Context used for the toasts, fixed at construction.
	 */
	final AnViewerActivity activity;

	ViewerEdgeListener(AnViewerActivity anViewerActivity) {
		activity = anViewerActivity;
	}

	@Override
	public boolean onTopEdge() {
		Toast.makeText(activity, "top", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onRightEdge() {
		Toast.makeText(activity, "right", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onLeftEdge() {
		Toast.makeText(activity, "left", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onBottomEdge() {
		Toast.makeText(activity, "bottom", Toast.LENGTH_SHORT).show();
		return true;
	}
}
