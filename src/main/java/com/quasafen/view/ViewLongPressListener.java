/*
 * Gesture listener that scrolls its AnView to the point where a long press occurred.
 */
package com.quasafen.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ViewLongPressListener extends GestureDetector.SimpleOnGestureListener {
    final AnView view;

    ViewLongPressListener(final AnView view) {
        this.view = view;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        view.LOG("Longpress detected");

        // With no pointer, there is no coordinate to scroll to.
        if (e.getPointerCount() < 1) {
            view.LOG("pointerCount < 1");
            return;
        }

        // Adding 0.5 and then truncating rounds non-negative coordinates to the nearest integer:
        // 10.6 becomes 11, and 10.4 becomes 10.
        final int longPressX = (int) (e.getX(0) + 0.5);
        final int longPressY = (int) (e.getY(0) + 0.5);
        view.scrollToPoint(longPressX, longPressY);
    }
}
