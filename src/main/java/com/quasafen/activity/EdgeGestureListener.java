package com.quasafen.activity;

/**
 * Receives the swipes SwipeListener recognises and passes each to the edge it starts from: a
 * swipe down comes from the top edge, a swipe up from the bottom, a swipe right from the left and
 * a swipe left from the right. The edge callbacks report false (not handled) unless overridden.
 */
class EdgeGestureListener {

    public boolean onTopEdge() {
        return false;
    }

    public boolean onRightEdge() {
        return false;
    }

    public boolean onLeftEdge() {
        return false;
    }

    public boolean onBottomEdge() {
        return false;
    }

    /**
     * Subclasses override the edge callbacks, not these; these only map a swipe direction to the
     * edge it starts from.
     */
    boolean swipeDown() {
        return onTopEdge();
    }

    boolean swipeUp() {
        return onBottomEdge();
    }

    boolean swipeRight() {
        return onLeftEdge();
    }

    boolean swipeLeft() {
        return onRightEdge();
    }

}// end of class EdgeGestureListener
