/*
 * Background handler thread whose handler field is assigned from outside this class; postMessage
 * sends through it and drops the message when it is null. quit clears pending work, wakes the
 * looper, stops it and then replaces the handler with the value from clearHandler.
 */
package com.quasafen.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageThread extends HandlerThread {
    public Handler handler;

    public MessageThread(String strName) {
        super(strName);
    }

    protected static void logMessage(String strMessage) {
    }

    public void postMessage(Message msg) {
        if (handler == null) {
            logMessage("m_handler == null");
        } else {
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean quit() {
        if (handler == null) {
            logMessage("m_handler == null");
        } else {
            // Drops every queued callback and message for this handler before the wake-up messages
            // are posted.
            handler.removeCallbacksAndMessages(null);
            // post empty messages to wake the handler thread
            for (int i = 0; i < 50; ++i) {
                handler.sendMessage(Message.obtain());
            }
        }
        boolean bQuitSuccessResult = quitSafely();
        handler = AnViewerActivity.clearHandler(handler);
        return bQuitSuccessResult;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean quitSafely() {
        // On API 18 and later quitSafely lets messages already due be handled first; older
        // platforms fall back to quit.
        return AnCommandActivity.hasApi18() ? super.quitSafely() : super.quit();
    }

} // end of class MessageThread extends HandlerThread
