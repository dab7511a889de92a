/*
 * Tracks whether the search action view is expanded or collapsed. The framework callbacks take the
 * activity from a weak reference, so the listener does not keep it alive, and delegate to
 * onExpandSelected or onCollapseSelected, which call setExpanded(true) or setExpanded(false) only
 * for the item R.id.search.
 */
package com.quasafen.activity;

import android.view.MenuItem;

import com.quasafen.pbx1.kjv.R;

import java.lang.ref.WeakReference;

class MenuExpandListener implements MenuItem.OnActionExpandListener {

    /**
     * Raw WeakReference, so each use casts the result of get() to AnCommandActivity.
     */
    private final WeakReference activityRef;

    public MenuExpandListener(AnCommandActivity theActivity) {
        activityRef = new WeakReference(theActivity);
    }

    public boolean onCollapseSelected(AnCommandActivity activity, MenuItem item) {
        AnCommandActivity.logIfEnabled("onMenuItemActionCollapse " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.search:
                AnCommandActivity.logIfEnabled("onMenuItemActionCollapse search");
                AnCommandActivity.logIfEnabled("m_search_view.isIconified() = " + activity.m_search_view.isIconified());
                activity.setExpanded(false);
                break;
            default:
                AnCommandActivity.logIfEnabled("onMenuItemActionCollapse unrecognised");
                break;
        }
        // Returning true lets the collapse go ahead for any item, recognised or not.
        return true;

    }

    public boolean onExpandSelected(AnCommandActivity activity, MenuItem item) {
        AnCommandActivity.logIfEnabled("onMenuItemActionExpand " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.search:
                AnCommandActivity.logIfEnabled("onMenuItemActionExpand search");
                AnCommandActivity.logIfEnabled("m_search_view.isIconified() = " + activity.m_search_view.isIconified());
                activity.setExpanded(true);
                break;
            default:
                AnCommandActivity.logIfEnabled("onMenuItemActionExpand unrecognised");
                break;
        }
        // true lets the expansion proceed for any item id.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        boolean handled = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        // With the activity already collected there is nothing to update, but true still lets the
        // collapse proceed instead of blocking the menu item.
        if (activity == null) {
            AnCommandActivity.logIfEnabled("activity == null");
            handled = true;
        } else {
            handled = onCollapseSelected(activity, item);
        }
        return handled;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        boolean handled = false;
        AnCommandActivity activity = (AnCommandActivity) activityRef.get();
        // Same as collapse: a collected activity still returns true so the expansion is not
        // blocked.
        if (activity == null) {
            AnCommandActivity.logIfEnabled("activity == null");
            handled = true;
        } else {
            handled = onExpandSelected(activity, item);
        }
        return handled;
    }

}// end of class MenuExpandListener ..
