/*
 * Builds and drives the settings screen from the preferences XML resource, with native code as the
 * source of default and current values. In onCreate it runs native setup, loads the XML, fills
 * defaults, removes several entries and groups, wires the clear buttons and then pulls current
 * values. Each native call goes through a wrapper that holds AnApplication's native lock while it
 * runs. Preference changes arrive through the shared-preferences listener, registered from
 * onResume until onPause, which refreshes the summary and forwards the change to native code. A
 * debug timer can fire repeated batches of random actions, and onDestroy releases references in a
 * fixed order.
 */
package com.quasafen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quasafen.activity.AnAlertDialogBuilder;
import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.activity.AnViewerActivity;
import com.quasafen.activity.ActionBarMenuManager;
import com.quasafen.activity.NoOp;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.search.SearchSuggestionsProvider;
import com.quasafen.view.AnView;

import java.util.Random;

/**
 * The fragment is itself the shared-preference change listener, but it is registered as one only
 * from onResume until onPause.
 */
public class AnSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Default shared preferences for m_activity, set in onCreate, used by clearPreferences to wipe
     * every key, and set to null in onDestroy.
     */
    private SharedPreferences m_shared_preferences;
    /**
     * Hosting activity, captured in onCreate after native setup and cleared in onDestroy; toasts,
     * dialogs, suggestions, orientation requests and getAnApplication all go through it.
     */
    private Activity m_activity;

    /**
     * Forwards a preference change to native code under the native lock. When holdsNativeLock
     * reports false the lock is taken and released in a finally block, so an exception in the
     * native call still releases it; otherwise the call runs directly without a second acquire. If
     * acquiring is interrupted the change is never forwarded and the stack trace is only printed.
     */
    public void notifySharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    this.OnSharedPreferenceChangedJni(preferences, key);
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
            }
            else {
                this.OnSharedPreferenceChangedJni(preferences, key);
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Native counterpart of onDestroyNative, called from there under the native lock.
     */
    public native void OnDestroyJni();

    /**
     * Same lock pattern as notifySharedPreferenceChanged, written with an early return after the
     * locked call instead of an else branch.
     */
    public void onDestroyNative() {
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    this.OnDestroyJni();
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
                return;
            }

            this.OnDestroyJni();
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    public void checkToolBarQueryClass() {
        Preference preference = this.findPreference("ToolBarQueryClass");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else if(!(preference instanceof AnIntListPreference)) {
            this.logDebug("not pref instanceof AnIntListPreference");
        }
        else {
            AnIntListPreference listPreference = (AnIntListPreference)preference;
            this.getResources();
        }
    }

    /**
     * Copies the value native code currently holds for one leaf preference into its widget. Check
     * boxes are gated by getNativeAware and the other kinds by getEnabled; a gated preference
     * keeps whatever it already shows. Int keys go through getCurrentIntSafe and text keys through
     * getCurrentStringSafe, so an interrupted lock wait hands -1 or null on to the widget.
     */
    private void initCurrentValue(Preference preference) {
        if((preference instanceof AnIntCheckBoxPreference)) {
            AnIntCheckBoxPreference checkBoxPreference = (AnIntCheckBoxPreference)preference;
            // ExtraMenuButton has native awareness turned off in setupExtraMenuButton, so it takes
            // this branch and keeps its own persisted value.
            if(!checkBoxPreference.getNativeAware()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                if(preference.getKey().equals("DimInactiveWindows")) {
                    NoOp.doNothing();
                }
                else {
                    NoOp.doNothing();
                }


                checkBoxPreference.setCheckedValue(Integer.valueOf(this.getCurrentIntSafe(preference.getKey())).intValue());
            }
        }
        else if((preference instanceof AnSeekBarPreference)) {
            AnSeekBarPreference seekBarPreference = (AnSeekBarPreference)preference;
            if(!seekBarPreference.getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                seekBarPreference.setProgressValue(Integer.valueOf(this.getCurrentIntSafe(preference.getKey())).intValue());
            }
        }
        else if((preference instanceof AnIntListPreference)) {
            AnIntListPreference listPreference = (AnIntListPreference)preference;
            if(!listPreference.getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                // The current int is used as a position in the entry list, so a native value of 2
                // selects the third entry.
                listPreference.setValueIndex(Integer.valueOf(this.getCurrentIntSafe(preference.getKey())));
            }
        }
        else if((preference instanceof AnEditTextPreference)) {
            AnEditTextPreference editTextPreference = (AnEditTextPreference)preference;
            if(!editTextPreference.getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                editTextPreference.updateText(this.getCurrentStringSafe(preference.getKey()));
            }
        }
        else if((preference instanceof MultiSelectListPreference)) {
            AnEditTextPreference editTextPreference = (AnEditTextPreference)preference;
            if(!editTextPreference.getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }

            preference.setSummary(editTextPreference.getText());
        }
    }

    /**
     * Extension hooks, empty here. onCreate calls them in this order after the built-in setup
     * steps and before initCurrentValues, so anything they change on the screen is filled from
     * native code afterwards.
     */
    public void onBeforeSetup() {
        // extended
    }

    public void onAfterSetup() {
        // extended
    }

    public void onInitExtras() {
        // extended
    }

    public void onLoadExtras() {
        // extended
    }

    /**
     * Turns off native awareness for ExtraMenuButton so initDefaultValue and initCurrentValue
     * treat it as a Java-side preference. onCreate calls this before initDefaultValues, whose
     * ExtraMenuButton branch is taken only while the flag is off.
     */
    public void setupExtraMenuButton() {
        AnIntCheckBoxPreference preference = (AnIntCheckBoxPreference)this.findPreference("ExtraMenuButton");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else {
            preference.setPersistent(true);
            preference.setNativeAware(false);
        }
    }

    /**
     * Each setup method attaches a click listener that receives this fragment; a missing key only
     * logs, so dropping the entry from the XML does not fail here.
     */
    public void setupClearSearchHistory() {
        AnPreference preference = (AnPreference)this.findPreference("pref_clear_search_history");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else {
            preference.setOnPreferenceClickListener(new ClearSearchHistoryClickListener(this));
        }
    }

    public void setupClearPreferences() {
        AnPreference preference = (AnPreference)this.findPreference("pref_clear_preferences");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else {
            preference.setOnPreferenceClickListener(new ClearPreferencesClickListener(this));
        }
    }

    public void setupClearShareHistory() {
        AnPreference preference = (AnPreference)this.findPreference("pref_clear_share_history");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else {
            preference.setOnPreferenceClickListener(new ClearShareHistoryClickListener(this));
        }
    }

    /**
     * The three show methods differ only in title, message and command id; ids 1, 2 and 3 pick
     * ActionDialogClickListener, ConfirmDialogClickListener and ResetDialogClickListener in
     * showConfirmDialog.
     */
    public boolean showClearSearchHistoryDialog() {
        return this.showConfirmDialog(R.string.pref_clear_search_history_title, R.string.pref_clear_search_history_summary, 1);
    }

    public boolean showClearShareHistoryDialog() {
        return this.showConfirmDialog(R.string.pref_clear_share_history_title, R.string.pref_clear_share_history_summary, 2);
    }

    public boolean showClearPreferencesDialog() {
        return this.showConfirmDialog(R.string.pref_clear_preferences_title, R.string.pref_clear_preferences_summary, 3);
    }

    /**
     * Shows the status toast, clears the stored suggestion history only if initRecentSuggestions
     * has run and onDestroy has not yet dropped the helper, then resets the viewer's query state
     * for m_activity.
     */
    public void clearSearchHistory() {
        this.logDebug("clearing search history");
        this.showToast(this.getStringResource(R.string.pref_clear_search_history_status));
        if(this.recentSuggestions == null) {
            this.logDebug("m_recent_suggestions == null");
        }
        else {
            this.recentSuggestions.clearHistory();
        }

        AnViewerActivity.queryReset(this.m_activity);
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(this.m_activity, message, Toast.LENGTH_LONG);
        // With an x offset of 0 and a y offset of 100, the toast appears at the top-left corner,
        // 100 pixels down.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 100);
        toast.show();
    }

    public void clearBilling() {
        this.logDebug("clearing billing");
        this.showToast(this.getStringResource(R.string.pref_clear_billing_status));
        AnCommandActivity.clearInventory();
    }

    public void clearShareHistory() {
        this.logDebug("clearing share history");
        this.showToast(this.getStringResource(R.string.pref_clear_share_history_status));
        AnApplication.clearShareHistory();
    }

    /**
     * Drops the reference only; the stored history stays, and a later clearSearchHistory just
     * logs.
     */
    private void clearRecentSuggestions() {
        this.recentSuggestions = null;
    }

    /**
     * Sets the default each leaf preference falls back to, using native defaults where the
     * preference is native-aware or enabled. ExtraMenuButton is the one non-native check box given
     * a default here: 1 when ActionBarMenuManager says the activity wants the extra button,
     * otherwise 0. Other non-native check boxes get no default from this method.
     */
    private void initDefaultValue(Preference preference) {
        if((preference instanceof AnIntCheckBoxPreference)) {
            if(!((AnIntCheckBoxPreference)preference).getNativeAware()) {
                this.logDebug("native code not aware of this preference");
                if(preference.getKey().equals("ExtraMenuButton")) {
                    boolean wantsExtraMenu = ActionBarMenuManager.bWantsExtraButtonByDefault(this.m_activity);
                    int defaultValue = 1;
                    if(wantsExtraMenu == true) {
                        ;
                    }
                    else {
                        defaultValue = 0;
                    }

                    this.logDebug("Extra menu button default = " + defaultValue);
                    preference.setDefaultValue(Integer.valueOf(defaultValue));
                }
            }
            else {
                preference.setDefaultValue(Integer.valueOf(this.getDefaultIntSafe(preference.getKey())));
            }
        }
        else if((preference instanceof AnSeekBarPreference)) {
            if(!((AnSeekBarPreference)preference).getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                preference.setDefaultValue(Integer.valueOf(this.getDefaultIntSafe(preference.getKey())));
            }
        }
        else if((preference instanceof AnIntListPreference)) {
            if(!((AnIntListPreference)preference).getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                preference.setDefaultValue(Integer.valueOf(this.getDefaultIntSafe(preference.getKey())));
            }
        }
        else if((preference instanceof AnEditTextPreference)) {
            if(!((AnEditTextPreference)preference).getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            else {
                preference.setDefaultValue(this.getDefaultStringSafe(preference.getKey()));
            }
        }
        else if((preference instanceof MultiSelectListPreference)) {
            AnEditTextPreference editTextPreference = (AnEditTextPreference)preference;
            if(!editTextPreference.getEnabled()) {
                this.logDebug("native code not aware of this preference");
            }
            preference.setSummary(editTextPreference.getText());
        }
    }

    // search suggestions
    public SearchRecentSuggestions recentSuggestions;

    /**
     * Shows an OK/Cancel dialog whose OK action is chosen by commandId: ids 1 to 5 map to the five
     * listeners below, and any other id logs and shows nothing. The result is true in every case,
     * including when no dialog appears. Title and message go through getStringResource, so
     * templates are substituted before display.
     */
    public boolean showConfirmDialog(int titleId, int messageId, int commandId) {
        DialogInterface.OnClickListener listener = null;
        switch(commandId) {
            case 1: {
                listener = new ActionDialogClickListener(AnSettingsFragment.this);
                break;
            }
            case 2: {
                listener = new ConfirmDialogClickListener(AnSettingsFragment.this);
                break;
            }
            case 3: {
                listener = new ResetDialogClickListener(AnSettingsFragment.this);
                break;
            }
            case 4: {
                listener = new ApplyDialogClickListener(AnSettingsFragment.this);
                break;
            }
            case 5: {
                listener = new CancelDialogClickListener(AnSettingsFragment.this);
                break;
            }
            default: {
                this.logDebug("unrecognised id_cmd");
                break;
            }
        }

        if(listener != null) {
            // Any dialog already showing is dismissed before the new one is created. This keeps at
            // most one confirm dialog referenced by m_alert_dialog_confirm.
            this.m_alert_dialog_confirm = AnViewerActivity.dismissDialog(this.m_alert_dialog_confirm);
            AnAlertDialogBuilder dialogBuilder = new AnAlertDialogBuilder(this.m_activity);
            AlertDialog.Builder builder = dialogBuilder.getBuilder();
            // Cancel uses EmptyDialogClickListener whatever the command; show() returns the
            // dialog, which is kept so the next call and onDestroy can dismiss it.
            this.m_alert_dialog_confirm = builder.setTitle(this.getStringResource(titleId)).setMessage(this.getStringResource(messageId)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, new EmptyDialogClickListener(AnSettingsFragment.this)).show();
        }
        else {
            this.logDebug("listenerOk == null");
        }

        return true;

    }

    /**
     * Latest confirm dialog or null; replaced in showConfirmDialog and dismissed again in
     * onDestroy.
     */
    private AlertDialog m_alert_dialog_confirm;

    /**
     * Creates the suggestions helper once; a second call only logs and reuses the existing
     * instance. onDestroy sets it back to null, and clearSearchHistory checks for that.
     */
    public void initRecentSuggestions() {
        if(this.recentSuggestions != null) {
            this.logDebug("m_recent_suggestions != null");
        }
        else {
            // This mode must match the one the suggestion provider for this authority is set up
            // with.
            this.recentSuggestions = new SearchRecentSuggestions(this.m_activity, SearchSuggestionsProvider.getAuthority(),
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
        }
    }

    private void keepToolbarPreferences(PreferenceScreen screen) {
        this.logDebug("keeping toolbar preferences");
    }

    /**
     * initDefaultValues calls this for every node, groups included, before descending into
     * children.
     */
    private void updateTitle(Preference preference) {
        this.logStart("updateTitle");
        preference.setTitle(preference.getTitle());
        this.logFinish("updateTitle");
    }

    /**
     * findPreference searches the whole hierarchy, but the category is removed from the top-level
     * screen, so removal takes effect only when it is a direct child of the screen.
     */
    private void removeDebugPreferences(PreferenceScreen screen) {
        this.logDebug("removing debug preferences");
        Preference preference = this.findPreference("pref_DebugCategory_settings");
        if(preference == null) {
            this.logDebug("preferenceDebug == null");
        }
        else {
            screen.removePreference(preference);
        }

        this.logDebug("keeping version code preferences");
    }

    /**
     * Same pattern as removeDebugPreferences, for the licensing category.
     */
    private void removeLvlPreference(PreferenceScreen screen) {
        this.logDebug("removing lvl preferences");
        Preference preference = this.findPreference("pref_Lvl_settings");
        if(preference == null) {
            this.logDebug("preferenceLvl == null");
        }
        else {
            screen.removePreference(preference);
        }
    }


    /**
     * The tips preference is looked up anywhere in the tree and removed from pref_Tips_settings,
     * which succeeds only when it sits directly in that group. A missing group or preference just
     * logs.
     */
    private void removeQueryTipsPreference(PreferenceScreen screen) {
        this.logDebug("removing prepare query tips preference");
        PreferenceGroup group = (PreferenceGroup)this.findPreference("pref_Tips_settings");
        if(group == null) {
            this.logDebug("preference_groupTips == null");
        }
        else if(!(group instanceof PreferenceGroup)) {
            this.logDebug("!preference_groupTips instanceof PreferenceGroup");
        }
        else {
            Preference preference = this.findPreference("PrepareQueryTips");
            if(preference == null) {
                this.logDebug("preferencePrepareQueryTips == null");
            }
            else {
                group.removePreference(preference);
            }
        }
    }

    /**
     * Same lookup-then-remove pattern for ToolBarQueryClass inside pref_ToolBar_settings; when the
     * removal succeeds, the later checkToolBarQueryClass in onCreate only logs that the key is
     * missing.
     */
    private void removeQueryClassPreference(PreferenceScreen screen) {
        this.logDebug("removing query class preference");
        PreferenceGroup group = (PreferenceGroup)this.findPreference("pref_ToolBar_settings");
        if(group == null) {
            this.logDebug("preference_groupToolbar == null");
        }
        else if(!(group instanceof PreferenceGroup)) {
            this.logDebug("!preference_groupToolbar instanceof PreferenceGroup");
        }
        else {
            Preference preference = this.findPreference("ToolBarQueryClass");
            if(preference == null) {
                this.logDebug("preferenceQueryClass == null");
            }
            else {
                group.removePreference(preference);
            }
        }
    }

    /**
     * Same pattern for HeadingNumberDisplay inside pref_Tree_settings.
     */
    private void removeHeadingNumberPreference(PreferenceScreen screen) {
        this.logDebug("removing heading number preference");
        PreferenceGroup group = (PreferenceGroup)this.findPreference("pref_Tree_settings");
        if(group == null) {
            this.logDebug("preference_groupTree == null");
        }
        else if(!(group instanceof PreferenceGroup)) {
            this.logDebug("!preference_groupTree instanceof PreferenceGroup");
        }
        else {
            Preference preference = this.findPreference("HeadingNumberDisplay");
            if(preference == null) {
                this.logDebug("preferenceHeadingNumber == null");
            }
            else {
                group.removePreference(preference);
            }
        }
    }

    /**
     * Two steps: the billing category is removed from the screen, then the clear-billing entry is
     * removed from pref_Reset_settings. Each step logs and carries on when its lookup fails, so
     * the second runs even if the first found nothing.
     */
    private void removeBillingPreferences(PreferenceScreen screen) {
        this.logDebug("removing billing preferences");
        Preference preference = this.findPreference("pref_Billing_settings");
        if(preference == null) {
            this.logDebug("preferenceBilling == null");
        }
        else {
            screen.removePreference(preference);
        }

        this.logDebug("removing clear billing preference");
        PreferenceGroup group = (PreferenceGroup)this.findPreference("pref_Reset_settings");
        if(group == null) {
            this.logDebug("preference_groupTree == null");
        }
        else if(!(group instanceof PreferenceGroup)) {
            this.logDebug("!preference_groupTree instanceof PreferenceGroup");
        }
        else {
            Preference clearBillingPreference = this.findPreference("pref_clear_billing");
            if(clearBillingPreference == null) {
                this.logDebug("preferenceClearBilling == null");
            }
            else {
                group.removePreference(clearBillingPreference);
            }
        }
    }

    /**
     * Same toast-then-clear pattern as clearBilling, for the licensing cache.
     */
    public void clearLicenceVerification() {
        this.logDebug("clearing licence verification");
        this.showToast(this.getStringResource(R.string.pref_clear_lvl_status));
        AnCommandActivity.clearLicensingCache();
    }

    /**
     * logStart and logFinish wrap messages for logMessage; they are final, so subclasses change
     * the output only by overriding logMessage.
     */
    protected final void logStart(String message) {
        this.logMessage(message + " started");
    }

    protected final void logFinish(String message) {
        this.logMessage(message + " finished");
    }

    /**
     * Empty here; the debug-timer messages and the start and finish markers all go through this
     * hook, so nothing is printed unless a subclass overrides it.
     */
    protected void logMessage(String message) {
        // extended
    }

    /**
     * Logs the fragment's collection through AnView.LOG_LIFECYCLE; the finally block makes
     * super.finalize run even if logging throws.
     */
    protected void finalize() throws Throwable {
        try {
            AnView.LOG_LIFECYCLE("SettingsFragment");
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Raw native getters; the Safe wrappers below call them under the native lock and log -1, null
     * or empty as the no-value result.
     */
    public native int GetSharedPreferenceCurrentIntJni(String key);

    public native int GetSharedPreferenceDefaultIntJni(String key);

    public native String GetSharedPreferenceCurrentStringJni(String key);

    public native String GetSharedPreferenceDefaultStringJni(String key);


    /**
     * Handler created with the fragment and posted to by scheduleDebugTimer; onDestroy cancels the
     * runnable and then replaces the handler with the result of clearHandler.
     */
    Handler debugHandler = new Handler();
    /**
     * The task posted to debugHandler; it is set to null in onDestroy after cancelDebugTimer has
     * removed it.
     */
    Runnable debugTimerRunnable = new SettingsFragmentTask(this);

    /**
     * Removes pending posts of debugTimerRunnable. onDestroy calls this before the handler and
     * runnable are cleared, since afterwards nothing would be left to remove them through.
     */
    public void cancelDebugTimer() {
        this.logDebug("cancelDebugTimer()");
        if (this.debugHandler == null) {
            this.logDebug("m_handlerDebugTimer == null");
        }
        else {
            this.debugHandler.removeCallbacks(this.debugTimerRunnable);
        }
    }

    public void scheduleDebugTimer() {
        this.logDebug("onDebugTimer()");
        if (this.debugHandler == null) {
            this.logDebug("m_handlerDebugTimer == null");
        }
        else {
            // The runnable fires once, 10000 ms (10 s) later. onDebugTimer reschedules it, which
            // makes the timer repeat until cancelDebugTimer removes it.
            this.debugHandler.postDelayed(this.debugTimerRunnable, 10000);
        }
    }

    /**
     * One timer tick: a batch of commands, then the next post. Because rescheduling comes after
     * generateCommands, an exception thrown there stops the repetition.
     */
    public void onDebugTimer() {
        this.logDebug("onDebugTimer()");
        this.generateCommands();
        this.scheduleDebugTimer();
    }

    /**
     * Waits for AnApplication.isBatteryReady; once it is ready, fires five commands in a row, each
     * checked by generateCommand on its own.
     */
    public void generateCommands() {
        if(this.getAnApplication().isBatteryReady() == false) {
            this.logMessage("waiting for battery to charge");
        }
        else {
            int count = 0;
            while(count < 5) {
                this.generateCommand();
                ++count;
            }
        }
    }

    /**
     * Nothing is generated until onResume has set resumed, and nothing after a random Backtrack
     * has set backPressed. If the second command of a batch of five draws Backtrack, the last
     * three calls only log. onCreate resets backPressed to false.
     */
    public void generateCommand() {
        if(this.resumed == false) {
            this.logMessage("not ready, not generating any commands yet");
        }
        else if (this.backPressed == true) {
            this.logMessage("back pressed, not generating any more commands");
        }
        else {
            this.generateRandomAction();
        }
    }

    /**
     * Picks one of twenty actions: nextInt(20) returns 0 to 19, each handled by a case, so the
     * default branch is never reached. Cases 2 to 16 flip fifteen check-box keys, 17 to 19 run the
     * three clear actions directly without a confirm dialog, 0 rotates the screen and 1 presses
     * back.
     */
    public void generateRandomAction() {
        int command = this.random.nextInt(20);
        switch(command) {
            case 0: {
                this.toggleOrientation();
                this.logMessage("toggleOrientation");
                break;
            }
            case 1: {
                this.logMessage("Backtrack");
                this.m_activity.onBackPressed();
                // Set after onBackPressed so every later generateCommand stops.
                this.backPressed = true;
                break;
            }
            case 2: {
                this.togglePreference("DimInactiveWindows");
                break;
            }
            case 3: {
                this.togglePreference("IncludeCopyStamp");
                break;
            }
            case 4: {
                this.togglePreference("ExtraMenuButton");
                break;
            }
            case 5: {
                this.togglePreference("OfferQueryTips");
                break;
            }
            case 6: {
                this.togglePreference("IncludeQueryTips");
                break;
            }
            case 7: {
                this.togglePreference("PrepareQueryTips");
                break;
            }
            case 8: {
                this.togglePreference("HeadingNumberDisplay");
                break;
            }
            case 9: {
                this.togglePreference("PruneEnable");
                break;
            }
            case 10: {
                this.togglePreference("PruneTop");
                break;
            }
            case 11: {
                this.togglePreference("PruneSiblings");
                break;
            }
            case 12: {
                this.togglePreference("PruneEllipsis");
                break;
            }
            case 13: {
                this.togglePreference("PruneChildren");
                break;
            }
            case 14: {
                this.togglePreference("HitAutomatic");
                break;
            }
            case 15: {
                this.togglePreference("HitDocument");
                break;
            }
            case 16: {
                this.togglePreference("HitLocal");
                break;
            }
            case 17: {
                this.logMessage("clearPreferences");
                this.clearPreferences();
                break;
            }
            case 18: {
                this.logMessage("clearSearchHistory");
                this.clearSearchHistory();
                break;
            }
            case 19: {
                this.logMessage("clearShareHistory");
                this.clearShareHistory();
                break;
            }
            default: {
                this.logMessage("unreachable");
                break;
            }
        }
    }

    /**
     * Requests the orientation opposite to the current one. In portrait isPortrait stays 1 and
     * landscape is requested; landscape or undefined sets it to 0 and portrait is requested.
     */
    public void toggleOrientation() {
        int isPortrait = 1;
        int orientation =this.getResources().getConfiguration().orientation;
        // Any value other than portrait, including undefined, is treated as landscape.
        if(orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = 0;
        }

        if(isPortrait != 0) {
            this.logDebug("requesting landcape");
            // Either landscape direction is allowed; the sensor picks one.
            this.m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            this.logDebug("requesting portrait");
            // Either portrait direction is allowed; the sensor picks one.
            this.m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Flips a boolean stored under key through the preference. A missing stored value reads as
     * false, so the first toggle stores true, and a stored true becomes false. The preference
     * under key must be an AnIntCheckBoxPreference for the casts to succeed.
     */
    private void togglePreference(String key) {
        Preference preference = this.findPreference(key);
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else {
            boolean newValue = false;
            if(((AnIntCheckBoxPreference)preference).getPersistedBoolean(false)) {
                ;
            }
            else {
                newValue = true;
            }

            ((AnIntCheckBoxPreference)preference).persistBoolean(newValue);
            this.logMessage("togglePreference " + key + " " + newValue);
        }
    }

    /**
     * Wipes every key in the default shared preferences with a synchronous commit, resets the
     * viewer's ini state, then copies native current values back into the widgets.
     * initCurrentValues runs last so the screen shows values read after the reset.
     */
    public void clearPreferences() {
        this.logStart("clearing preferences");
        this.showToast(this.getStringResource(R.string.pref_clear_preferences_status));
        this.m_shared_preferences.edit().clear().commit();
        AnViewerActivity.resetIni(this.m_activity);
        this.initCurrentValues(this.getPreferenceScreen());
        this.logFinish("clearing preferences");
    }

    /**
     * Source of the action picked by generateRandomAction.
     */
    Random random = new Random();

    /**
     * Reads the application through m_activity, so it works only between onCreate and onDestroy.
     */
    public AnApplication getAnApplication() {
        return (AnApplication)this.m_activity.getApplication();
    }

    /**
     * Reads the native default for an int key. The result starts as -1 and stays -1 if the lock
     * wait is interrupted; a native -1 is logged the same way, so callers cannot tell the two
     * apart. Both ExtraMenuButton branches do nothing.
     */
    public int getDefaultIntSafe(String key) {
        this.logDebug("GetSharedPreferenceDefaultIntSafe " + key);

        if(key.equals("ExtraMenuButton")) {
            NoOp.doNothing();
        }
        else {
            NoOp.doNothing();
        }


        int intDefault = -1;
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    intDefault = this.GetSharedPreferenceDefaultIntJni(key);
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
            }
            else {
                intDefault = this.GetSharedPreferenceDefaultIntJni(key);
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }

        if(intDefault == -1) {
            this.logDebug("intDefault == D_i_None");
        }

        this.logDebug("GetSharedPreferenceDefaultIntSafe " + key + " = " + intDefault);
        return intDefault;
    }

    /**
     * Current-value twin of getDefaultIntSafe, with the same -1 result when no value is obtained.
     */
    public int getCurrentIntSafe(String key) {
        this.logDebug("GetSharedPreferenceCurrentIntSafe " + key);

        if(key.equals("ExtraMenuButton")) {
            NoOp.doNothing();
        }
        else {
            NoOp.doNothing();
        }

        int intCurrent = -1;
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    intCurrent = this.GetSharedPreferenceCurrentIntJni(key);
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
            }
            else {
                intCurrent = this.GetSharedPreferenceCurrentIntJni(key);
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }

        if(intCurrent == -1) {
            this.logDebug("intCurrent == D_i_None");
        }

        this.logDebug("GetSharedPreferenceCurrentIntSafe " + key + " = " + intCurrent);
        return intCurrent;
    }

    /**
     * String version: null if the lock wait is interrupted; a null or empty result is logged but
     * still returned as it is.
     */
    public String getDefaultStringSafe(String key) {
        this.logDebug("GetSharedPreferenceDefaultStringSafe " + key);
        String strDefault = null;
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    strDefault = this.GetSharedPreferenceDefaultStringJni(key);
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
            }
            else {
                strDefault = this.GetSharedPreferenceDefaultStringJni(key);
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }

        if(strDefault == null || strDefault.isEmpty()) {
            this.logDebug("strDefault.isEmpty()");
        }

        this.logDebug("GetSharedPreferenceDefaultStringSafe " + key + " = " + strDefault);
        return strDefault;
    }

    /**
     * Current-value twin of getDefaultStringSafe; initCurrentValue passes its result straight to
     * updateText.
     */
    public String getCurrentStringSafe(String key) {
        this.logDebug("GetSharedPreferenceCurrentStringSafe " + key);
        String strCurrent = null;
        try {
            if (!AnApplication.holdsNativeLock()) {
                AnApplication.acquireNativeLock();
                try {
                    strCurrent = this.GetSharedPreferenceCurrentStringJni(key);
                }
                finally {
                    AnApplication.releaseNativeLock();
                }
            }
            else {
                strCurrent = this.GetSharedPreferenceCurrentStringJni(key);
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }

        if(strCurrent == null || strCurrent.isEmpty()) {
            this.logDebug("strCurrent.isEmpty()");
        }

        this.logDebug("GetSharedPreferenceCurrentStringSafe " + key + " = " + strCurrent);

        return strCurrent;
    }

    public void onPostCreate() {
    }

    /**
     * Starts onDestroyPreference at the root; the tree is reached only through
     * getPreferenceScreen, so this must run before removeAllPreferences empties it.
     */
    private void destroyPreferenceTree() {
        this.onDestroyPreference(this.getPreferenceScreen());
    }

    /**
     * Walks the tree depth first and calls clearReferences on every AnPreferenceCategory and
     * AnPreference it meets. The category case is tested before the general group case so
     * categories are both cleared and descended into; other leaves are left alone, and a null
     * argument only logs.
     */
    private void onDestroyPreference(Preference preference) {
        this.logStart("onDestroyActivity");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else if((preference instanceof AnPreferenceCategory)) {
            ((AnPreferenceCategory)preference).clearReferences();
            int index = 0;
            while(index < ((PreferenceGroup)preference).getPreferenceCount()) {
                this.onDestroyPreference(((PreferenceGroup)preference).getPreference(index));
                ++index;
            }
        }
        else if((preference instanceof PreferenceGroup)) {
            int index = 0;
            while(index < ((PreferenceGroup)preference).getPreferenceCount()) {
                this.onDestroyPreference(((PreferenceGroup)preference).getPreference(index));
                ++index;
            }
        }
        else if((preference instanceof AnPreference)) {
            ((AnPreference)preference).clearReferences();
        }

        this.logFinish("onDestroyActivity");
    }

    public native void OnCreateJni();

    /**
     * Runs native creation under the native lock without checking holdsNativeLock first. If the
     * wait is interrupted OnCreateJni never runs; onCreate calls this before m_activity and the
     * shared preferences are set.
     */
    public void onCreateSafe() {
        this.logStart("OnCreateSafe");
        try {
            AnApplication.acquireNativeLock();
            try {
                this.OnCreateJni();
            }
            finally {
                AnApplication.releaseNativeLock();
            }
        }
        catch(InterruptedException exception) {
            exception.printStackTrace();
        }

        this.logFinish("OnCreateSafe");
    }

    public native void OnSharedPreferenceChangedJni(SharedPreferences preferences, String key);

    /**
     * Depth-first pass: groups recurse over their children, and only leaves reach
     * initCurrentValue, so categories are never handed to it.
     */
    private void initCurrentValues(Preference preference) {
        this.logStart("initCurrent");
        if((preference instanceof PreferenceGroup)) {
            int index = 0;
            while(index < ((PreferenceGroup)preference).getPreferenceCount()) {
                this.initCurrentValues(((PreferenceGroup)preference).getPreference(index));
                ++index;
            }
        }
        else {
            this.initCurrentValue(preference);
        }

        this.logFinish("initCurrent");
    }

    /**
     * Same walk as initCurrentValues, but every node, groups included, gets updateTitle first and
     * leaves get their defaults. onCreate runs this before any remove step, so removed entries
     * also get defaults set.
     */
    private void initDefaultValues(Preference preference) {
        this.logStart("initDefault");
        this.updateTitle(preference);
        if((preference instanceof PreferenceGroup)) {
            int index = 0;
            while(index < ((PreferenceGroup)preference).getPreferenceCount()) {
                this.initDefaultValues(((PreferenceGroup)preference).getPreference(index));
                ++index;
            }
        }
        else {
            this.initDefaultValue(preference);
        }
        this.logFinish("initDefault");
    }

    /**
     * Children are emptied before their parent's removeAll, so nested groups are cleared as well
     * as detached. Leaves pass through unchanged.
     */
    private void removeAllPreferences(Preference preference) {
        this.logStart("removeAll");
        if((preference instanceof PreferenceGroup)) {
            int index = 0;
            while(index < ((PreferenceGroup)preference).getPreferenceCount()) {
                this.removeAllPreferences(((PreferenceGroup)preference).getPreference(index));
                ++index;
            }

            ((PreferenceGroup)preference).removeAll();
        }

        this.logFinish("removeAll");
    }

    /**
     * Refreshes the shown summary of one preference. Check boxes are skipped, and a null or
     * unmatched preference falls through every instanceof test untouched. An edit-text preference
     * whose title contains assword, matching both Password and password, shows six asterisks
     * instead of its text.
     */
    private void updateSummary(Preference preference) {
        this.logStart("updateSummary");

        if((preference instanceof AnIntCheckBoxPreference)) {
            ;
        }
        else if((preference instanceof AnListPreference)) {
            preference.setSummary(((AnListPreference)preference).getSummary());
        }
        else if((preference instanceof AnEditTextPreference)) {
            if(preference.getTitle().toString().contains("assword") == true) {
                preference.setSummary("******");
            }
            else {

                preference.setSummary(((AnEditTextPreference) preference).getSummary());
            }
        }
        else if((preference instanceof MultiSelectListPreference)) {
            preference.setSummary(((AnEditTextPreference)preference).getText());
        }
        else if((preference instanceof AnPreference)) {
            preference.setSummary(preference.getSummary());
        }

        this.logFinish("updateSummary");
    }

    /**
     * Called for each changed key while registered. The summary is refreshed before native code
     * hears of the change; findPreference returns null for keys not on the screen, and
     * updateSummary ignores null.
     */
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Preference preference = this.findPreference(key);
        this.updateSummary(preference);
        this.notifySharedPreferenceChanged(preferences, key);
    }

    /**
     * Static and gated by debugLogging, which is false, so nothing reaches Log.d unless that flag
     * is changed.
     */
    static final void logDebug(String message) {
        if(AnSettingsFragment.debugLogging) {
            Log.d("SettingsFragment", message);
        }
    }

    /**
     * Resource text goes through substituteIfTemplate before it is shown, so template strings are
     * filled in for m_activity.
     */
    public String getStringResource(int resourceId) {
        return AnViewerActivity.substituteIfTemplate(this.m_activity, this.getResources().getText(resourceId).toString());
    }

    /**
     * Order matters: native setup runs first, the XML must be loaded before any findPreference
     * call, defaults are set before entries are removed, and current values are read last, after
     * the extension hooks. backPressed is reset so a recreated fragment can receive debug commands
     * again.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.logStart("onCreate");
        super.onCreate(savedInstanceState);
        this.onCreateSafe();
        AnApplication.onSettingsCreated();
        this.m_activity = this.getActivity();
        this.logStart("PreferenceManager.getDefaultSharedPreferences");
        this.m_shared_preferences = PreferenceManager.getDefaultSharedPreferences(this.m_activity);
        this.logFinish("PreferenceManager.getDefaultSharedPreferences");

        this.logStart("addPreferencesFromResource");
        // Inflated into this fragment's screen; every later getPreferenceScreen call in onCreate
        // refers to this tree.
        this.addPreferencesFromResource(R.xml.preferences);
        this.logFinish("addPreferencesFromResource");

        this.setupExtraMenuButton();
        this.initDefaultValues(this.getPreferenceScreen());
        this.removeDebugPreferences(this.getPreferenceScreen());
        this.removeLvlPreference(this.getPreferenceScreen());
        this.removeBillingPreferences(this.getPreferenceScreen());
        this.removeHeadingNumberPreference(this.getPreferenceScreen());
        this.removeQueryTipsPreference(this.getPreferenceScreen());
        this.removeQueryClassPreference(this.getPreferenceScreen());
        this.keepToolbarPreferences(this.getPreferenceScreen());
        this.initRecentSuggestions();
        this.checkToolBarQueryClass();
        this.setupClearSearchHistory();
        this.setupClearShareHistory();
        this.setupClearPreferences();

        this.onBeforeSetup();
        this.onAfterSetup();
        this.onInitExtras();
        this.onLoadExtras();

        this.initCurrentValues(this.getPreferenceScreen());

        this.backPressed = false;
        this.onPostCreate();

        this.logFinish("onCreate");
    }

    /**
     * Tears down in an order that relies on earlier steps: the timer is cancelled while
     * debugHandler still exists, native cleanup runs before super.onDestroy, and preference
     * references are cleared before the tree is emptied.
     */
    public void onDestroy() {
        this.logStart("onDestroy");
        this.clearRecentSuggestions();
        this.cancelDebugTimer();
        this.onDestroyNative();
        super.onDestroy();
        this.debugHandler = AnViewerActivity.clearHandler(this.debugHandler);

        // m_activity is cleared here. Methods that show toasts or dialogs must not run after
        // onDestroy.
        this.m_activity = null;
        this.m_alert_dialog_confirm = AnViewerActivity.dismissDialog(this.m_alert_dialog_confirm);

        this.debugTimerRunnable = null;

        this.destroyPreferenceTree();
        this.removeAllPreferences(this.getPreferenceScreen());

        this.m_shared_preferences = null;
        this.logFinish("onDestroy");
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unregisters the change listener, so edits made while paused do not reach updateSummary or
     * native code.
     */
    public void onPause() {
        this.logStart("onPause");
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        this.logFinish("onPause");
    }

    /**
     * Registers the change listener paired with onPause and marks the fragment ready for debug
     * commands.
     */
    public void onResume() {
        this.logStart("onResume");
        super.onResume();
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        this.resumed = true;
        this.logFinish("onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        this.logMessage("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * resumed lets generateCommand run from the first onResume on, and nothing shown sets it back
     * to false; backPressed stops generateCommand after a random Backtrack.
     */
    boolean resumed = false;
    boolean backPressed = false;

    /**
     * Every click refreshes the summary of pref_device after a System.gc request, whichever
     * preference was clicked. The result of super is ignored and false is returned.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference clickedPreference) {
        Preference preference = this.findPreference("pref_device");
        if(preference == null) {
            this.logDebug("pref == null");
        }
        else if((preference instanceof AnPreference)) {
            System.gc();
            this.updateSummary(preference);
        }

        super.onPreferenceTreeClick(screen, clickedPreference);
        return false;
    }

    public void onStart() {
        this.logStart("onStart");
        super.onStart();
        this.logFinish("onStart");
    }

    public void onStop() {
        this.logStart("onStop");
        super.onStop();
        this.logFinish("onStop");
    }

    /**
     * Switch for logDebug; false keeps debug logging off.
     */
    private static boolean debugLogging = false;

}
