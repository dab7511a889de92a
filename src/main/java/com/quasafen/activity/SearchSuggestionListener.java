/*
 * Handles taps on search suggestions for an activity held by weak reference, deciding whether the
 * tap is consumed here or left to SearchView.
 */
package com.quasafen.activity;

import android.widget.SearchView;

import java.lang.ref.WeakReference;

class SearchSuggestionListener implements SearchView.OnSuggestionListener {

    private final WeakReference activityRef;

    public SearchSuggestionListener(AnCommandActivity theActivity) {
        activityRef = new WeakReference(theActivity);
    }

    public boolean handleSuggestionClick(AnCommandActivity activity, int iPosition) {
        AnCommandActivity.logIfEnabled("onSuggestionClick");
        // Fetches the tapped suggestion's text and lets bFindEllipsis decide whether the tap is
        // handled here.
        String strSuggestion = AnCommandActivity.callGetSuggestionText(activity, iPosition);
        boolean bValid = AnCommandActivity.bFindEllipsis(activity.getBaseContext(), strSuggestion);

        // Only when valid is the query from getSearchQuery applied with setQuery; a null query is
        // only logged.
        if (bValid) {
            String strQuery = activity.getSearchQuery();
            if (strQuery == null) {
                AnCommandActivity.logIfEnabled("strQuery == null");
            } else {
                AnCommandActivity.logIfEnabled("onSuggestionClick + strQuery");
                activity.setQuery(strQuery);
            }
        }

        // true stops SearchView's default suggestion handling; false leaves it to SearchView.
        return bValid;
    }

    @Override
    public boolean onSuggestionClick(int iPosition) {
        boolean bValid = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        if (activity == null) {
            AnCommandActivity.logIfEnabled("activity == null");
        } else {
            bValid = handleSuggestionClick(activity, iPosition);
        }
        return bValid;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // false keeps the default handling when a suggestion is only highlighted.
        return false;
    }

} // end of class SearchSuggestionListener
