/*
 * Saves the width and height measure specs that a scroll-style FrameLayout passes during
 * measurement, so its first child can later be measured again with them. A value of -1 in either
 * field means nothing is saved; reset restores that state, and remeasure does nothing until a spec
 * has been saved. The two saveSpecFor methods accept the first spec offered. After that they keep
 * later specs, except from a pass where the child's measured size falls between the frame size
 * minus padding and the full frame size.
 */
package com.quasafen.view;

import android.view.View;
import android.widget.FrameLayout;

public class MeasureRepairHelper {
    /**
     * -1 marks an unsaved spec, and hasSavedSpec needs both fields to be set.
     */
    private int widthMeasureSpec = -1;
    private int heightMeasureSpec = -1;

    private final void log(final String s) {
    }

    public void reset() {
        log("ClearChildMeasureSpecBasic");
        widthMeasureSpec = -1;
        heightMeasureSpec = -1;
    }

    public void saveSpec(final int widthMeasureSpec, final int heightMeasureSpec) {
        log("SaveChildMeasureSpecBasic");

        AnView.logMeasureSpec(this, "SaveChildMeasureSpecBasic width", widthMeasureSpec);
        AnView.logMeasureSpec(this, "SaveChildMeasureSpecBasic height", heightMeasureSpec);

        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    /**
     * This is the guarded entry point; measureChild itself does no such check and applies whatever
     * specs are stored.
     */
    public void remeasure(final View child) {
        if (!hasSavedSpec()) {
            log("onMeasureFix: Repair failed - !bChildMeasureSpecBasicSpecifiedAtLeastOnce()");
            return;
        }

        measureChild(child);
    }

    /**
     * Applies the same rules as saveSpecForScrollView to widths. For example, a frame 300 wide
     * with padding 10 and 10 gives 280; a child 270 wide is saved, 290 is ignored, and 300 or more
     * is saved.
     */
    public void saveSpecForHorizontalScrollView(final FrameLayout frame, final int widthMeasureSpec, final int heightMeasureSpec) {
        log("SaveChildMeasureSpecForHorizontalScrollView");
        AnView.logMeasureSpec(this, "SaveChildMeasureSpecForHorizontalScrollView width", widthMeasureSpec);
        AnView.logMeasureSpec(this, "SaveChildMeasureSpecForHorizontalScrollView height", heightMeasureSpec);

        // With no child, nothing is compared or saved, not even a first spec.
        if (frame.getChildCount() > 0) {
            if (!hasSavedSpec()) {
                saveSpec(widthMeasureSpec, heightMeasureSpec);
            } else {
                final View child = frame.getChildAt(0);

                final int widthMinusPadding = frame.getMeasuredWidth() - frame.getPaddingLeft() - frame.getPaddingRight();
                if (child.getMeasuredWidth() < widthMinusPadding) {
                    log("SaveChildMeasureSpecForHorizontalScrollView: child.getMeasuredWidth() < widthMinusPadding");
                    saveSpec(widthMeasureSpec, heightMeasureSpec);
                } else if (child.getMeasuredWidth() < frame.getMeasuredWidth()) {
                    log("SaveChildMeasureSpecForHorizontalScrollView: child.getMeasuredWidth() < width");
                    log("SaveChildMeasureSpecForHorizontalScrollView: Ignore this bad one");
                } else {
                    log("SaveChildMeasureSpecForHorizontalScrollView: child.getMeasuredWidth() >= width");
                    saveSpec(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    public void measureChild(final View child) {
        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Compares the sizes last measured on the frame and its child, not the incoming specs. For
     * example, a frame 500 high with padding 10 and 10 gives 480; a child of 470 is saved, 490 is
     * ignored, and 500 or more is saved.
     */
    public void saveSpecForScrollView(final FrameLayout frame, final int widthMeasureSpec, final int heightMeasureSpec) {
        log("SaveChildMeasureSpecForScrollView");
        AnView.logMeasureSpec(this, "SaveChildMeasureSpecForScrollView width", widthMeasureSpec);
        AnView.logMeasureSpec(this, "SaveChildMeasureSpecForScrollView height", heightMeasureSpec);

        if (frame.getChildCount() > 0) {
            if (!hasSavedSpec()) {
                saveSpec(widthMeasureSpec, heightMeasureSpec);
            } else {
                final View child = frame.getChildAt(0);

                final int heightMinusPadding = frame.getMeasuredHeight() - frame.getPaddingTop()
                        - frame.getPaddingBottom();
                if (child.getMeasuredHeight() < heightMinusPadding) {
                    log("SaveChildMeasureSpecForScrollView: child.getMeasuredHeight() < heightMinusPadding");
                    saveSpec(widthMeasureSpec, heightMeasureSpec);
                } else if (child.getMeasuredHeight() < frame.getMeasuredHeight()) {
                    log("SaveChildMeasureSpecForScrollView: child.getMeasuredHeight() < height");
                    log("SaveChildMeasureSpecForScrollView: Ignore this bad one");
                } else {
                    log("SaveChildMeasureSpecForScrollView: child.getMeasuredHeight() >= height");
                    saveSpec(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    public boolean hasSavedSpec() {
        return widthMeasureSpec != -1 && heightMeasureSpec != -1;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Logs the collection of this object, and the finally block still runs super.finalize.
            AnView.LOG_LIFECYCLE("AnChildMeasureSpecSaver");
        } finally {
            super.finalize();
        }
    }
}
