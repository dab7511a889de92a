package com.quasafen.anrtfview;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers scroll notifications to an AnRtfView on the handler's thread, keeping the view only
 * weakly so queued messages never keep it alive.
 */
class RtfViewHandler extends Handler
{
    private final WeakReference viewRef;

    public void dispatchWhat(AnRtfView view, Message msg)
    {
        switch(msg.what)
        {
            case 0:
                AnRtfView.debugLog("what_rtfNone");
                break;
            // A what of 1 scrolls with degree -1 and a what of 2 with degree +1; both read the
            // scroll x and y from arg1 and arg2.
            case 1:
                notifyView(view, -1, msg);
                break;
            case 2:
                notifyView(view, 1, msg);
                break;
            default:
                AnRtfView.debugLog("unrecognised msg.what");
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The view may already be collected when a queued message arrives, so messages found after
        // that are logged and dropped.
        AnRtfView view = (AnRtfView)viewRef.get();
        if(view == null)
        {
            AnRtfView.debugLog("rtf_view == null");
            return;
        }
        dispatchWhat(view, msg);
    }

    public RtfViewHandler(AnRtfView view)
    {
        viewRef = new WeakReference(view);
    }

    public void notifyView(AnRtfView view, int degree, Message msg)
    {
        int x = msg.arg1;
        int y = msg.arg2;
        if(view == null)
        {
            AnRtfView.debugLog("rtf_view == null");
            return;
        } else
        {
            // The same x and y go in both pairs of arguments.
            view.notifyRollViewScroll(degree, x, y, x, y);
            return;
        }
    }
}
