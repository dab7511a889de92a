package com.quasafen.activity;

import android.view.View;

import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.antreeview.AnTreeView;

/**
 * Holds one window message (message, wParam, lParam) and later sends it to a view of either
 * supported kind.
 */
public class ViewLayoutUpdater {
    private View view;
    private int message;
    private int wParam;
    private int lParam;

    public ViewLayoutUpdater(View view, int message, int wParam, int lParam) {
        this.view = view;
        this.message = message;
        this.wParam = wParam;
        this.lParam = lParam;
    }

    public void applyToView() {
        // A null view, or a view of any other type, is silently ignored.
        if (view != null) {
            if (view instanceof AnRtfView) {
                ((AnRtfView) view).sendMessage(message, wParam, lParam);
            } else if (view instanceof AnTreeView) {
                ((AnTreeView) view).sendMessage(message, wParam, lParam);
            }
        }
    }
}
