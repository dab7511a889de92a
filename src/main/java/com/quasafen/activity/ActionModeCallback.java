package com.quasafen.activity;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.quasafen.pbx1.kjv.R;

/**
 * The action mode a long press on a selection starts: selection items, copy, the two shares and
 * the three searches of the selected text.
 */
class ActionModeCallback implements ActionMode.Callback {

    /**
     * The activity that owns the selection; every item in this action mode acts on it.
     */
    final AnCommandActivity activity;

    ActionModeCallback(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    /**
     * The long share item gets the provider with the main share history, the short share item the
     * one with the extra history; both report the chosen target to one ShareTargetListener.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is inflated first, because the findItem calls below look the items up in it.
        mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
        DocumentMenuButtons buttons = new DocumentMenuButtons();
        buttons.menu = menu;
        buttons.activity = activity;
        // The menu and activity fields are set before loadActionBar, which works on them.
        buttons.loadActionBar();
        activity.attachShareProvider(activity, menu.findItem(R.id.long_share));
        activity.attachExtraShareProvider(activity, menu.findItem(R.id.short_share));
        // One listener instance serves both share providers.
        ShareTargetListener listener = new ShareTargetListener(this);
        activity.longShareProvider.setOnShareTargetSelectedListener(listener);
        activity.shortShareProvider.setOnShareTargetSelectedListener(listener);
        activity.updateShareIntents();
        activity.informSelectHelp();
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, since nothing here alters it after
        // creation.
        return false;
    }

    /**
     * The select items pass their kind to the engine's select: 0 is the whole document (as the
     * options menu's select all), then paragraph, next, previous, more, and the finer kinds.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Stays true for every listed item; only unlisted ids report false, which leaves the click
        // to other handlers.
        boolean bHandled = true;
        switch (item.getItemId()) {
            // Both ids share kind 0.
            case R.id.select_all:
            case R.id.select_document:
                AnCommandActivity.callSelectText(activity, 0);
                break;
            case R.id.select_paragraph:
                AnCommandActivity.callSelectText(activity, 1);
                break;
            case R.id.select_next:
                AnCommandActivity.callSelectText(activity, 2);
                break;
            case R.id.select_previous:
                AnCommandActivity.callSelectText(activity, 3);
                break;
            case R.id.select_more:
                AnCommandActivity.callSelectText(activity, 4);
                break;
            case R.id.select_parent_section:
                AnCommandActivity.callSelectText(activity, 5);
                break;
            case R.id.select_section:
                AnCommandActivity.callSelectText(activity, 6);
                break;
            case R.id.select_table:
                AnCommandActivity.callSelectText(activity, 7);
                break;
            case R.id.select_row:
                AnCommandActivity.callSelectText(activity, 8);
                break;
            case R.id.select_cell:
                AnCommandActivity.callSelectText(activity, 9);
                break;
            case R.id.select_sentence:
                AnCommandActivity.callSelectText(activity, 10);
                break;
            case R.id.copy:
                activity.copyToClipboard();
                break;
            case R.id.long_share:
                activity.longShare();
                break;
            case R.id.short_share:
                activity.shortShare();
                break;
            case R.id.device_search:
                activity.deviceSearch();
                break;
            case R.id.turbo_search:
                activity.turboSearch();
                break;
            case R.id.web_search:
                activity.webSearch();
                break;
            default:
                bHandled = false;
        }
        return bHandled;
    }

    /**
     * A null m_action_mode tells AnRtfView that no action mode is running.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.m_action_mode = null;
    }

} // end of class ActionModeCallback implements ActionMode.Callback
