/*
 * Runnable that calls onDrawTimer on an AnView held through a weak reference, and does nothing
 * once the view has been collected.
 */
package com.quasafen.view;

import java.lang.ref.WeakReference;

class RefreshAllRunnable implements Runnable {
    private final WeakReference viewRef;

    RefreshAllRunnable(final AnView view) {
        this.viewRef = new WeakReference(view);
    }

    @Override
    public void run() {
        final AnView view = (AnView) viewRef.get();
        if (view == null) {
            return;
        }

        view.onDrawTimer();
    }
}
