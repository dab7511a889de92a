package com.quasafen.activity;

import android.text.TextUtils;
import android.widget.SearchView;

import java.lang.ref.WeakReference;

/**
 * Connects search text changes, submits and normalisation to the activity, which it holds weakly.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final WeakReference activityRef;

    public SearchQueryListener(AnCommandActivity theActivity) {
        activityRef = new WeakReference(theActivity);
    }

    /**
     * Returns true only when updates are suppressed, telling the search view the change was
     * handled and must not be processed.
     */
    public boolean handleQueryChange(AnCommandActivity activity, String strQuery) {
        AnCommandActivity.logMessage("onQueryTextChange " + strQuery);

        Boolean bProtectAgainstRecursion = false;
        normalizeQueryText:
        {
            if (activity.queryUpdateSuppressed) {
                bProtectAgainstRecursion = true;
                AnCommandActivity.logMessage("onQueryTextChange ignored strQuery = " + strQuery);
                break normalizeQueryText;
            } else {
                // Empty text clears the query and highlighting, then suspends further updates.
                if (TextUtils.isEmpty(strQuery)) {
                    AnCommandActivity.logMessage("onQueryTextChange clear hitmap and highlighting strQuery = " + strQuery);
                    activity.setQuery("");
                    activity.clearHighlighting();
                    activity.suspendQueryUpdate();
                } else {
                    String strQueryNormalized = AnCommandActivity.normalizeQuery(strQuery);
                    // Text is written back only when normalising changed it. A null result leaves
                    // the text as typed.
                    if (strQueryNormalized == null || strQueryNormalized.equals(strQuery)) {
                        AnCommandActivity.logMessage("no extra characters");
                    } else {
                        // suppress the change callback while the normalized text is written back
                        Boolean bSaved = activity.queryUpdateSuppressed;
                        // setQuery fires onQueryTextChange again; the flag makes that nested call
                        // return early instead of recursing. The earlier value is then restored,
                        // not forced to false.
                        activity.queryUpdateSuppressed = true;
                        activity.searchView.setQuery(strQueryNormalized, false);
                        activity.queryUpdateSuppressed = bSaved;
                    }
                    activity.updateQueryHintState();
                    activity.updateSuggestions();
                }
            }

        }
        return bProtectAgainstRecursion;
    }

    /**
     * A null query is rejected, so the search view keeps its default submit handling. Otherwise
     * the query is stored and the text refreshed from the stored value.
     */
    public boolean handleQuerySubmit(AnCommandActivity activity, String strQuery) {
        boolean bAcceptedSubmit = false;

        AnCommandActivity.logMessage("onQueryTextSubmit " + strQuery);

        if (strQuery == null) {
            AnCommandActivity.logMessage("strQuery == null");
        } else {
            activity.setQuery(strQuery);
            activity.setQueryText(AnCommandActivity.getQuery(activity));
            bAcceptedSubmit = true;
        }

        return bAcceptedSubmit;
    }

    @Override
    public boolean onQueryTextChange(String strQuery) {
        boolean bProtectAgainstRecursion = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        if (activity == null) {
            AnCommandActivity.logMessage("activity == null");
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
            AnCommandActivity.logMessage("activity == null");
        } else {
            bAcceptedSubmit = handleQuerySubmit(activity, p_strQuery);
        }
        return bAcceptedSubmit;
    }

}// end of class SearchQueryListener ..
