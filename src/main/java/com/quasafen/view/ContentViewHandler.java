/*
 * Routes messages to an AnContentView that is held only through a weak reference, so queued
 * messages do not keep the view alive. handleMessage resolves the reference, drops the message if
 * the view is gone, and passes the live view to the two-argument dispatchMessage.
 */
package com.quasafen.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ContentViewHandler extends Handler {
    private final WeakReference viewRef;

    public ContentViewHandler(final AnContentView view) {
        viewRef = new WeakReference(view);
    }

    /**
     * This is an overload, not Handler's dispatchMessage(Message); only what 1 acts, by calling
     * checkSoftKeyboardHidden(true).
     */
    public void dispatchMessage(final AnContentView view, final Message msg) {
        switch (msg.what) {
            case 0:
                AnContentView.logText("whatNone");
                break;

            case 1:
                if (view == null) {
                    AnContentView.logDebug("content_view == null");
                    break;
                }

                view.checkSoftKeyboardHidden(true);
                break;

            default:
                AnContentView.logText("unrecognised msg.what");
                break;
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        final AnContentView view = (AnContentView) viewRef.get();
        if (view == null) {
            AnContentView.logText("content_view == null");
            return;
        }

        dispatchMessage(view, msg);
    }
}
