/*
 * Logs each attach and detach of the view it is registered on, with no other effect on the view or
 * the activity.
 */
package com.quasafen.activity;

import android.view.View;

class SearchViewAttachListener implements View.OnAttachStateChangeListener {

    final AnCommandActivity activity;

    SearchViewAttachListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        AnCommandActivity.logIfEnabled("mSearchView on open ");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        AnCommandActivity.logIfEnabled("mSearchView on close ");
    }
}
