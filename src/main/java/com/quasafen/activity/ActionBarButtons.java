/*
 * Sizes and updates action bar menu buttons for an AnCommandActivity. calculateActionBarHeight
 * turns the theme's action bar height into dp, while getShowAsAction and getRemaining compare a
 * remaining amount against a required one, so a caller can decide for each button whether it fits
 * and how much is left. updateButtonWithShowAsAction maps a mode code onto hideButton, showButton,
 * enableButton, disableButton or setShowAsAction, then updateButton sets the icon for the current
 * theme. The activity field must be set before updateButton or loadActionBar run, and
 * clearActivity drops it.
 */
package com.quasafen.activity;

import android.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;

public class ActionBarButtons {

    private ActionBar actionBar;
    AnCommandActivity activity;

    /**
     * Resolves the theme attribute android.R.attr.actionBarSize, converts its complex dimension to
     * pixels with the display metrics, then to dp with the activity's dpFromPixels; returns 0 when
     * the theme does not define the attribute.
     */
    public static int calculateActionBarHeight(AnCommandActivity activity) {
        int dpActionBarHeight = 0;
        TypedValue typedValue = new TypedValue();

        if (!activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            logDebug("i_buttonDetermineRemaining: getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)");
        } else {
            int cyActionBar = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    activity.getResources().getDisplayMetrics());
            dpActionBarHeight = activity.dpFromPixels(cyActionBar);
            logDebug("i_buttonDetermineRemaining: action bar height , dpActionBarHeight = " +
                    dpActionBarHeight + ", cyActionBar = " + cyActionBar);
        }
        return dpActionBarHeight;
    }

    protected static void logDebug(String strMessage) {
    }

    void updateButton(MenuItem menuitem, int idIconLight, int idIconDark) {
        if (menuitem == null) {
            logDebug("UpdateButton: menu_item == null");
        } else {
            // m_bLightTheme is a static flag on the activity, so every button follows the same
            // theme; the dark icon is chosen only when it is false.
            int idResource = idIconLight;
            if (!AnCommandActivity.m_bLightTheme) {
                idResource = idIconDark;
            }
            // -1 means no drawable for this theme, so the icon already on the item stays.
            if (idResource == -1) {
                logDebug("UpdateButton: no drawble");
            } else {
                logDebug("UpdateButton: drawable specified");
                menuitem.setIcon(activity.getResources().getDrawable(idResource));
            }
        }
    }

    /**
     * Returns 256 when cShow is -1, otherwise ALWAYS if i_buttonShowAsAction is at most cShow,
     * else NEVER; e.g. (100, 48) gives ALWAYS and (40, 48) gives NEVER.
     */
    public int getShowAsAction(int cShow, int i_buttonShowAsAction) {
        int showAsAction;
        if (cShow == -1) {
            // keep the XML default
            showAsAction = 256;
        } else if (fitsWithin(cShow, i_buttonShowAsAction)) {
            showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        } else {
            showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
        }
        return showAsAction;
    }

    void hideButton(MenuItem menuitem) {
        if (menuitem == null) {
            logDebug("HideButton: menu_item == null");
        } else {
            if (!menuitem.isVisible()) {
                logDebug("HideButton: already hidden");
            } else {
                logDebug("HideButton: hiding button");
                menuitem.setVisible(false);
            }
        }
    }

    void updateButtonWithShowAsAction(MenuItem menuitem, int showAsAction, int idIconLight, int idIconDark) {
        if (menuitem == null) {
            logDebug("menu_item == null");
        } else {
            // Codes 512, 2048, 4096, 1024 and 256 are handled here and never reach
            // setShowAsAction; any other value is passed to it unchanged and the button is then
            // shown.
            if (showAsAction == 512) {
                logDebug("UpdateButtonWithShowAsAction: hiding button");
                hideButton(menuitem);
            } else if (showAsAction == 2048) {
                logDebug("UpdateButtonWithShowAsAction: disabling button");
                disableButton(menuitem);
            } else if (showAsAction == 4096) {
                logDebug("UpdateButtonWithShowAsAction: enabling button");
                enableButton(menuitem);
            } else if (showAsAction == 1024) {
                logDebug("UpdateButtonWithShowAsAction: showing button");
                showButton(menuitem);
            } else if (showAsAction == 256) {
                logDebug("UpdateButtonWithShowAsAction: leave as XML default");
                showButton(menuitem);
            } else {
                menuitem.setShowAsAction(showAsAction);
                showButton(menuitem);
            }

            // Runs after every branch, so a hidden or disabled button still gets the icon for the
            // current theme.
            updateButton(menuitem, idIconLight, idIconDark);
        }
    }

    /**
     * -1 passes through unchanged; otherwise the button size is subtracted only when it fits, e.g.
     * (300, 48) gives 252 while (40, 48) stays 40.
     */
    public int getRemaining(int cRemaining, int i_buttonSizeDp) {
        int cRemainingNew;
        if (cRemaining == -1) {
            cRemainingNew = cRemaining;
        } else {
            cRemainingNew = cRemaining -
                    (fitsWithin(cRemaining, i_buttonSizeDp) ?
                            i_buttonSizeDp : 0);
        }
        return cRemainingNew;
    }

    void showButton(MenuItem menuitem) {
        if (menuitem == null) {
            logDebug("ShowButton: menu_item == null");
        } else {
            if (menuitem.isVisible()) {
                logDebug("ShowButton: already shown");
            } else {
                logDebug("ShowButton: showing button");
                menuitem.setVisible(true);
            }
        }
    }

    void disableButton(MenuItem menuitem) {
        if (menuitem == null) {
            logDebug("DisableButton: menu_item == null");
        } else {
            // The enabled check makes repeated calls harmless, so the alpha is changed only on a
            // real transition.
            if (!menuitem.isEnabled()) {
                logDebug("DisableButton: already disabled");
            } else {
                logDebug("DisableButton: disabling button");
                menuitem.setEnabled(false);
                // Dims the icon to 130 of 255 so it reads as disabled; enableButton restores 255.
                menuitem.getIcon().setAlpha(130);
            }
        }
    }

    public boolean fitsWithin(int cavailable, int cRequired) {
        // Inclusive: a requirement equal to what is available fits.
        return cRequired <= cavailable;
    }

    void enableButton(MenuItem menuitem) {
        if (menuitem == null) {
            logDebug("EnableButton: menu_item == null");
        } else {
            if (menuitem.isEnabled()) {
                logDebug("EnableButton: already enabled");
            } else {
                logDebug("EnableButton: enabling button");
                menuitem.setEnabled(true);
                menuitem.getIcon().setAlpha(255);
            }
        }
    }

    public boolean isUnset(int cShow, int cCommandDefaultToShow) {
        // True when either value is -1, the same marker getShowAsAction and getRemaining treat as
        // unset.
        return cShow == -1 || cCommandDefaultToShow == -1;
    }

    public void clearActivity() {
        activity = null;
    }

    public void loadActionBar() {
        // Needs the activity field to be set first.
        actionBar = activity.getActionBar();
    }
}
