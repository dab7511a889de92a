/*
 * Classifies a fling as a swipe in one of four directions and passes it to the
 * EdgeGestureListener, returning whether it handled it.
 */
package com.quasafen.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeListener
        extends GestureDetector.SimpleOnGestureListener {

    final EdgeGestureListener navigator;

    SwipeListener(EdgeGestureListener theNavigator) {
        navigator = theNavigator;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent finish,
                           float velocityX, float velocityY) {
        boolean bHandled = false;
        try {
            float fY = finish.getY() - start.getY();
            float fX = finish.getX() - start.getX();
            // The larger displacement picks the axis; equal displacements fall to the vertical
            // branch.
            if (Math.abs(fX) > Math.abs(fY)) {
                // Distance and velocity on that axis must both exceed 100, e.g. dx 150, dy 40, vx
                // 300 gives swipeRight, while dx 150 with vx 80 is not handled.
                if ((Math.abs(fX) > 100.0F) &&
                        (Math.abs(velocityX) > 100.0F)) {
                    bHandled = fX > 0 ? navigator.swipeRight() : navigator.swipeLeft();
                }
            } else if (Math.abs(fY) > 100.0F &&
                    Math.abs(velocityY) > 100.0F) {
                bHandled = fY > 0 ? navigator.swipeDown() : navigator.swipeUp();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bHandled;
    }

}// end of class SwipeListener
