/*
 * Reacts when a share target is picked from one of the activity's two share providers, reached
 * through the owning ActionModeCallback. The chosen intent's component package is matched by
 * prefix: one prefix sets a copy-on-share flag and copies to the clipboard, the other sets a
 * short-share flag when the pick came from longShareProvider. The action mode is finished after
 * every pick.
 */
package com.quasafen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ShareActionProvider;

class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {

    final ActionModeCallback owner;

    ShareTargetListener(ActionModeCallback theirOwner) {
        owner = theirOwner;
    }

    private boolean isFirstShareProvider(ShareActionProvider theirProvider) {
        return theirProvider == owner.activity.longShareProvider;
    }

    private boolean isTwitterIntent(ShareActionProvider theirProvider, Intent theirIntent) {
        return isPackageMatch(theirIntent, "com.twitter.android");
    }

    private boolean isSecondShareProvider(ShareActionProvider theirProvider) {
        return theirProvider == owner.activity.shortShareProvider;
    }

    private boolean isFacebookIntent(ShareActionProvider theirProvider, Intent theirIntent) {
        return isPackageMatch(theirIntent, "com.facebook.katana");
    }

    /**
     * Lowercases the component's package name and tests it against the prefix as given, so the
     * prefix must be lowercase to match; a null intent, component or package name yields false.
     */
    public boolean isPackageMatch(Intent p_intent, String strPackagePartial) {
        boolean bMatched = false;
        if (p_intent == null) {
            AnCommandActivity.logIfEnabled("intent == null");
        } else {
            ComponentName comp = p_intent.getComponent();
            if (comp == null) {
                AnCommandActivity.logIfEnabled("component == null");
            } else {
                String strPackageName = comp.getPackageName();
                if (strPackageName == null) {
                    AnCommandActivity.logIfEnabled("strPackageName == null");
                } else {
                    strPackageName = strPackageName.toLowerCase();
                    if (strPackageName.startsWith(strPackagePartial)) {
                        bMatched = true;
                    }
                }
            }
        }
        return bMatched;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source,
                                         Intent intent) {
        // The two package checks are separate ifs, and both run before the action mode ends.
        if (isFacebookIntent(source, intent)) {
            owner.activity.setCopyOnSharePending();
            owner.activity.copyToClipboard();
        }
        if (isTwitterIntent(source, intent)) {
            // Only the long provider sets the short-share flag; a pick from shortShareProvider
            // changes nothing.
            if (isFirstShareProvider(source)) {
                owner.activity.setShortSharePending();
            }
            if (isSecondShareProvider(source)) {
                NoOp.doNothing();
            }
        }
        // Ends the action mode whichever target was picked.
        owner.activity.finishActionMode();
        return false;
    }

} // end of class ShareTargetListener
