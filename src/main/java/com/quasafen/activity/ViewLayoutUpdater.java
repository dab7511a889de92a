package com.quasafen.activity;

import android.view.View;

import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.antreeview.AnTreeView;

/**
 * Holds one page's layout request and later applies it to a view of either supported kind.
 */
public class ViewLayoutUpdater {
    private View view;
    private int pageIndex;
    private int startOffset;
    private int endOffset;

    public ViewLayoutUpdater(View view, int pageIndex, int startOffset, int endOffset) {
        this.view = view;
        this.pageIndex = pageIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public void applyToView() {
        // A null view, or a view of any other type, is silently ignored.
        if (view != null) {
            if (view instanceof AnRtfView) {
                ((AnRtfView) view).sendMessage(pageIndex, startOffset, endOffset);
            } else if (view instanceof AnTreeView) {
                ((AnTreeView) view).sendMessage(pageIndex, startOffset, endOffset);
            }
        }
    }
}
