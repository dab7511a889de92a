/*
 * Connects the search view's text events to the owning activity, reached through a weak reference.
 * A change either clears the query or normalizes the typed text, writing it back when it differs,
 * then refreshes find state and suggestions; a submit stores the query and reapplies it keeping
 * the selection. The activity's m_bSuppressQueryUpdate flag is shared state that makes change
 * events raised by the write-back return early.
 */
package com.quasafen.activity;

import android.text.TextUtils;
import android.widget.SearchView;

import java.lang.ref.WeakReference;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final WeakReference activityRef;

    public SearchQueryListener(AnCommandActivity theActivity) {
        activityRef = new WeakReference(theActivity);
    }

    public boolean handleQueryChange(AnCommandActivity activity, String strQuery) {
        AnCommandActivity.logIfEnabled("onQueryTextChange " + strQuery);

        // Returned to SearchView as the handled flag: true only when the change was suppressed.
        Boolean bProtectAgainstRecursion = false;
        normalizeQueryText:
        {
            // Set while normalized text is written back, so the nested callback that setQuery
            // raises stops here instead of normalizing again.
            if (activity.m_bSuppressQueryUpdate) {
                bProtectAgainstRecursion = true;
                AnCommandActivity.logIfEnabled("onQueryTextChange ignored strQuery = " + strQuery);
                break normalizeQueryText;
            } else {
                // Empty text clears the query and redraws the views, then updates the find buttons.
                if (TextUtils.isEmpty(strQuery)) {
                    AnCommandActivity.logIfEnabled("onQueryTextChange clear hitmap and highlighting strQuery = " + strQuery);
                    activity.setQuery("");
                    activity.requestViewsLayout();
                    activity.updateFindState();
                } else {
                    String strQueryNormalized = AnCommandActivity.normalizeQuery(strQuery);
                    // A null result or an unchanged string leaves the view as typed.
                    if (strQueryNormalized == null || strQueryNormalized.equals(strQuery)) {
                        AnCommandActivity.logIfEnabled("no extra characters");
                    } else {
                        // suppress the change callback while the normalized text is written back
                        Boolean bSaved = activity.m_bSuppressQueryUpdate;
                        activity.m_bSuppressQueryUpdate = true;
                        // false sets the text without submitting it.
                        activity.m_search_view.setQuery(strQueryNormalized, false);
                        // Restores the saved value rather than clearing it, so an outer
                        // suppression stays in force.
                        activity.m_bSuppressQueryUpdate = bSaved;
                    }
                    // These run in the outer call after the write-back, because the nested call
                    // returned early.
                    activity.updateFindState();
                    activity.updateSuggestions();
                }
            }

        }
        return bProtectAgainstRecursion;
    }

    public boolean handleQuerySubmit(AnCommandActivity activity, String strQuery) {
        boolean bAcceptedSubmit = false;

        AnCommandActivity.logIfEnabled("onQueryTextSubmit " + strQuery);

        if (strQuery == null) {
            AnCommandActivity.logIfEnabled("strQuery == null");
        } else {
            activity.setQuery(strQuery);
            // Uses the value read back through getQuery rather than strQuery itself.
            activity.setQueryKeepingSelection(AnCommandActivity.getQuery(activity));
            // true tells SearchView the submit is handled, so it skips its default search; a null
            // query returns false.
            bAcceptedSubmit = true;
        }

        return bAcceptedSubmit;
    }

    @Override
    public boolean onQueryTextChange(String strQuery) {
        boolean bProtectAgainstRecursion = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        // A collected activity leaves the default false, so SearchView handles the change itself.
        if (activity == null) {
            AnCommandActivity.logIfEnabled("activity == null");
        } else {
            bProtectAgainstRecursion = handleQueryChange(activity, strQuery);
        }
        return bProtectAgainstRecursion;
    }

    @Override
    public boolean onQueryTextSubmit(String p_strQuery) {
        boolean bAcceptedSubmit = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        if (activity == null) {
            AnCommandActivity.logIfEnabled("activity == null");
        } else {
            bAcceptedSubmit = handleQuerySubmit(activity, p_strQuery);
        }
        return bAcceptedSubmit;
    }

}// end of class SearchQueryListener ..
