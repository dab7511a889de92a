/*
 * Hosts a document reader. It builds a rich-text view, a tree view and a scroll container, wires
 * the action-bar menu and search view to them, and turns each menu command into a handler that
 * mostly sends a numeric command to the focused view. Native queries (find text, query class,
 * focus, tip state) run under AnApplication's JNI lock unless bLockNotRequired says otherwise, and
 * a static ten-permit semaphore is created in onCreate and fully taken in onDestroy. Search text
 * moves between the search box, the native find text and the query class, which together enable
 * the find buttons and pick the hints. Purchase state sits in static fields fed by billing
 * callbacks, and one-time tip dialogs are gated by lazily created VersionTracker instances.
 */
package com.quasafen.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.quasafen.anrtfview.AnRollView;
import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.antreeview.AnTreeView;
import com.quasafen.billing.BillingHelper;
import com.quasafen.billing.Inventory;
import com.quasafen.billing.Purchase;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.search.AnSearchCustomSuggestionsProvider;
import com.quasafen.search.AnSearchView;
import com.quasafen.search.SearchSuggestionsProvider;
import com.quasafen.settings.AnSettingsActivity;
import com.quasafen.view.AnContentView;
import com.quasafen.view.AnView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class AnCommandActivity extends AnViewerActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Set to this activity in onCreate and cleared in onDestroy, so static callers see null once
	 * the activity is gone.
	 */
	public static Context sm_context;
	/**
	 * Last inventory passed to updateInventory; null until a query result arrives or after
	 * clearInventory.
	 */
	protected static Inventory m_inventory;
	/**
	 * When non-null, showOffer appends it in parentheses to the subscribe button label; when null
	 * the plain resource label is used.
	 */
	protected static String m_strPrice;
	/**
	 * Shared by every instance; created by createSemaphore with ten permits and set back to null
	 * by releaseSemaphore.
	 */
	public static Semaphore operationSemaphore;
	/**
	 * Theme style id in use; -1 means none chosen yet, which toggleTheme treats as dark before
	 * flipping, so the first toggle gives light.
	 */
	public static int m_id_theme = -1;
	/**
	 * Read by applyTheme when no theme was saved and by selectByTheme; only a saved light theme
	 * sets it true.
	 */
	public static boolean m_bLightTheme = false;

	// Sentinel meaning "leave the toast colour as it is".
	private static final int COLOR_UNSET = Color.rgb(1, 1, 1);
	private static final int COLOR_LIGHT_YELLOW = Color.rgb(255, 255, 192);
	private static final int COLOR_ORANGE = Color.rgb(255, 128, 0);
	private static final int COLOR_NAVY = Color.rgb(0, 0, 128);
	private static final int COLOR_MAROON = Color.rgb(128, 0, 0);
	private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * True only when the latest non-null inventory holds the product id used throughout this
	 * class.
	 */
	protected static boolean m_bPurchased = false;
	/**
	 * Becomes true on the first non-null inventory; clearInventory does not reset it, so it means
	 * "determined at least once".
	 */
	protected static boolean m_bPurchasedValid = false;
	/**
	 * True from createSemaphore until releaseSemaphore.
	 */
	public static boolean semaphoreEnabled = true;

	static Map cacheMap = new HashMap();
	static int sm_iLevel = 0;
	static int sm_iCount = 0;
	static int sm_iIndex = 0;

	/**
	 * Each tracker is created on first use by its should/create method and dropped by the matching
	 * release method in onDestroy.
	 */
	private VersionTracker m_version_tracker_extra_button;
	private VersionTracker m_version_tracker_select_help;
	private VersionTracker m_version_tracker_copy_on_share;
	private VersionTracker m_version_tracker_short_share;
	/**
	 * Query text that arrived before the search view existed; onCreateOptionsMenu applies it once
	 * and clears it.
	 */
	private String m_strQueryPending;
	/**
	 * Only setShareProviderIntent reads it, and it does nothing while this is null.
	 */
	private ShareActionProvider shareProvider;
	ActionBar m_action_bar;
	/**
	 * Manages the overflow submenu built by the options manager; null before initMenu and after
	 * releaseCommandMenus.
	 */
	private ActionBarMenuManager m_command_menuExtra;
	/**
	 * One Toast is reused so repeated messages replace each other instead of queueing.
	 */
	private Toast m_toast;
	/**
	 * Original toast background, captured the first time a coloured severity is shown so a neutral
	 * toast can restore it.
	 */
	private Drawable m_drawableToast;
	private Menu m_menu;
	public CommandState m_command_state = new CommandState();
	/**
	 * Query saved by onRestoreInstanceState while the search view was absent; updateQuery consumes
	 * it once instead of the native find text.
	 */
	private String m_strQueryRestored;
	private View.OnAttachStateChangeListener m_attach_state_change_listener;
	private AlertDialog m_alertExtraButton;
	private AlertDialog m_alertSelectHelp;
	private AlertDialog m_alertCopyOnShare;
	private AlertDialog m_alertShortShare;
	ShareActionProvider longShareProvider;
	ShareActionProvider shortShareProvider;
	/**
	 * Command id of the offer dialog being shown; -1 means the dialog gets no negative button.
	 */
	int commandId;
	private AlertDialog m_offerConfirm;
	public AnRtfView m_rtf_view;
	public AnTreeView m_tree_view;
	public ActionMode m_action_mode;
	BillingHelper m_helper;
	public SearchManager m_search_manager;
	public AnSearchView m_search_view;
	public AutoCompleteTextView m_auto_complete_text_viewSearchView;
	public SearchRecentSuggestions m_recent_suggestions;
	public boolean m_bPortrait;
	public ActionBarMenuManager m_command_menuOptions;
	/**
	 * Raised while collapseSearchKeepingQuery collapses and refills the search view, then set back
	 * to its earlier value.
	 */
	public boolean m_bSuppressQueryUpdate = false;
	/**
	 * The options manager gets the negation of this flag and the extra manager gets the flag
	 * itself.
	 */
	private boolean m_bExtraMenuVisible = true;
	/**
	 * Original toast text colour, captured like the background so neutral toasts can restore it.
	 */
	private int m_iToastTextColor = AnCommandActivity.COLOR_UNSET;
	/**
	 * Each of these three flags drives a refresh only when its setter sees a change.
	 */
	private boolean m_bQueryHintLong = true;
	private boolean m_bSearchViewLong = true;
	private boolean m_bQueryCompletionHintForTips = false;
	public ActionMode.Callback m_actionModeCallback = new ActionModeCallback(this);
	Random m_random = new Random();

	private void setLongShareText(String strText)
	{
		// The long and short share paths differ only in the subject resource passed to
		// createShareIntent.
		setLongShareProviderIntent(createLongShareIntent(strText));
	}

	private void setShortShareText(String strText)
	{
		setShortShareProviderIntent(createShortShareIntent(strText));
	}

	private void startLongShare(String strText)
	{
		startActivity(createLongShareIntent(strText));
	}

	private void setOptionShareText(String strText)
	{
		setShareProviderIntent(createLongShareIntent(strText));
	}

	private void startShortShare(String strText)
	{
		startActivity(createShortShareIntent(strText));
	}

	/**
	 * Uses the theme saved in the bundle under "theme" (written by saveThemeState) when present.
	 * Otherwise it uses light, or dark when m_bLightTheme is false. Only the bundle path updates
	 * m_bLightTheme. Example: a first launch with no bundle and m_bLightTheme false applies
	 * AppTheme_Dark. After toggleTheme and recreate, the bundle carries AppTheme_Light, which is
	 * applied and sets the flag true.
	 */
	public static int applyTheme(ContextThemeWrapper wrapper, Bundle bundle, int idTheme)
	{
		int idThemeApplied = R.style.AppTheme_Light;

		// -1 is the default for a missing key, so this tests that a theme was saved.
		if (bundle != null && bundle.getInt("theme", -1) != -1)
		{
			idThemeApplied = bundle.getInt("theme");
			wrapper.setTheme(idThemeApplied);
			m_bLightTheme = idThemeApplied == R.style.AppTheme_Light;
		}
		else
		{
			if (!m_bLightTheme)
			{
				idThemeApplied = R.style.AppTheme_Dark;
			}
			wrapper.setTheme(idThemeApplied);
		}
		return idThemeApplied;
	}

	/**
	 * The native call holds the JNI lock unless AnApplication says none is needed; unlock sits in
	 * finally so a native exception cannot leave the lock held. If waiting for the lock is
	 * interrupted, the trace is printed and null is returned.
	 */
	public static String strGetFindText(Context context)
	{
		String strFindText = null;

		try
		{
			if (AnApplication.bLockNotRequired())
			{
				strFindText = strGetFindTextJni(context);
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					strFindText = strGetFindTextJni(context);
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return strFindText;
	}

	/**
	 * Removes leading characters; whitespace when strChars is null.
	 */
	public static String trimStart(String strText, String strChars)
	{
		// A null text comes back as null and an empty text unchanged. Example:
		// trimStart("\n\nBody\n", "\n") gives "Body\n".
		if (strText != null)
		{
			int length = strText.length();
			if (length != 0)
			{
				int iStart = 0;
				if (strChars == null)
				{
					for (; iStart != length && Character.isWhitespace(strText.charAt(iStart)); iStart++)
					{
					}
				}
				else
				{
					// An empty character set removes nothing, so the text is returned as is.
					if (strChars.isEmpty())
					{
						return strText;
					}
					// Stops at the first character not listed in strChars; when every character is
					// listed, iStart reaches length and the result is "".
					for (; iStart != length && strChars.indexOf(strText.charAt(iStart)) != -1; iStart++)
					{
					}
				}
				strText = strText.substring(iStart);
			}
		}
		return strText;
	}

	/**
	 * Reduces the text to its first line, optionally trimmed.
	 */
	public static String normalizeText(String strQueryExternalText, boolean bTrimmed)
	{
		// Returns null for null input. Example: "Grace \nmore" with bTrimmed true gives "Grace";
		// "Grace " with no newline and bTrimmed false comes back unchanged.
		if (strQueryExternalText == null)
		{
			logIfEnabled("strQueryExternalText == null");
		}
		else
		{
			String strQueryInternalText = firstLine(strQueryExternalText);

			// firstLine gives null when there is no newline, so the whole text is kept.
			if (strQueryInternalText == null)
			{
				strQueryInternalText = strQueryExternalText;
			}
			if (bTrimmed == true)
			{
				strQueryInternalText = strQueryInternalText.trim();
			}
			if (strQueryInternalText.equals(strQueryExternalText))
			{
				NoOp.doNothing();
			}
			else
			{
				NoOp.doNothing();
			}
			strQueryExternalText = strQueryInternalText;
		}
		return strQueryExternalText;
	}

	private void handlePreferenceChange(SharedPreferences pref, String strKey)
	{
		// Only the "ExtraMenuButton" key causes menu work; every other key is logged and ignored.
		if ("ExtraMenuButton".equals(strKey) == false)
		{
			logIfEnabled("preference is not for extra button");
		}
		else
		{
			updateExtraMenuButton();
		}
	}

	private void saveThemeState(Bundle outState)
	{
		// Read back by applyTheme in onCreate after recreate(); this is how toggleTheme's choice
		// survives the restart.
		outState.putInt("theme", m_id_theme);
	}

	static void callSelectText(AnCommandActivity activity, int iIndex)
	{
		activity.selectText(iIndex);
	}

	/**
	 * Both managers get the same state; either may be null before onCreateOptionsMenu or after
	 * onDestroy, so each is checked separately.
	 */
	private void applyDocumentButtons(boolean bPrevDocument, boolean bNextDocument)
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			m_command_menuOptions.updateDocumentButtons(bPrevDocument, bNextDocument);
		}

		if (m_command_menuExtra == null)
		{
			logIfEnabled("m_command_menuExtra == null");
		}
		else
		{
			m_command_menuExtra.updateDocumentButtons(bPrevDocument, bNextDocument);
		}
	}

	/**
	 * Returns false when the lock wait is interrupted.
	 */
	public static boolean bFindEllipsis(Context context, String strText)
	{
		boolean bFind = false;

		try
		{
			if (AnApplication.bLockNotRequired())
			{
				bFind = bFindEllipsisJni(context, strText);
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					bFind = bFindEllipsisJni(context, strText);
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return bFind;
	}

	/**
	 * The comparison runs in native code rather than String.equals; it returns false when the lock
	 * wait is interrupted.
	 */
	public static boolean findTextEqual(Context context, String strFindTextInternal, String strNewTextInternal)
	{
		boolean bEqual = false;

		try
		{
			if (AnApplication.bLockNotRequired())
			{
				bEqual = bFindTextInternalEqualJni(context, strFindTextInternal, strNewTextInternal);
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					bEqual = bFindTextInternalEqualJni(context, strFindTextInternal, strNewTextInternal);
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return bEqual;
	}

	private void clearRecentSuggestions()
	{
		// Only drops the reference; a later createRecentSuggestions builds a new helper.
		m_recent_suggestions = null;
	}

	/**
	 * Called after a configuration change so the buttons are laid out again for the new width and
	 * the search view's iconified mode follows the manager's searchBoxCollapsible.
	 */
	private void refreshMenus()
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			m_command_menuOptions.layoutButtons();
		}
		updateSearchIconified();
	}

	// Takes every permit so no JNI call can run while the activity is destroyed.
	private void acquireAllPermits()
	{
		try
		{
			// Blocks until every holder of lockSemaphore has released. The count of 10 must equal
			// the count in createSemaphore and releaseSemaphore.
			operationSemaphore.acquire(10);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private void destroyAllViews()
	{
		destroyViews();
		destroySearchView();
	}

	private void releaseResources()
	{
		// m_helper is null afterwards, so this must come after the last billing call in the
		// lifecycle.
		m_helper.dispose();
		m_helper = null;
	}

	public static void clearInventory()
	{
		// Leaves m_bPurchasedValid unchanged and sets m_bPurchased false.
		updateInventory((Inventory) null);
	}

	public static void lockSemaphore() throws InterruptedException
	{
		// Callers must pair each acquire with unlockSemaphore; the call blocks while onDestroy
		// holds all ten permits.
		operationSemaphore.acquire();
	}

	public static void unlockSemaphore()
	{
		operationSemaphore.release();
	}

	static boolean hasApi18()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	static boolean hasApi14()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	static boolean hasApi12()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * Example: with m_bLightTheme false this returns "_holo_dark".
	 */
	public static String strThemeSuffix()
	{
		return selectByTheme("_holo_light", "_holo_dark");
	}

	public static void clearLicensingCache()
	{
		clearLicensingPreferences();
	}

	public static void clearLicensingPreferences()
	{
		// Empties the whole preferences file under that name; commit writes synchronously before
		// returning.
		AnApplication.getAppContext().getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", 0)
				.edit().clear().commit();
	}

	static String callGetSuggestionText(AnCommandActivity activity, int iPosition)
	{
		return activity.getSuggestionText(iPosition);
	}

	/**
	 * Removes trailing characters; whitespace when strChars is null.
	 */
	public static String trimEnd(String strText, String strChars)
	{
		// Mirrors trimStart from the end. Example: trimEnd("Trial ended.", ".") gives "Trial
		// ended"; null gives null; an empty strChars returns the text unchanged.
		if (strText != null)
		{
			int length = strText.length();
			if (length != 0)
			{
				if (strChars == null)
				{
					for (; length != 0 && Character.isWhitespace(strText.charAt(length - 1)); length--)
					{
					}
				}
				else
				{
					if (strChars.isEmpty())
					{
						return strText;
					}
					// Shrinks length while the last remaining character is in strChars;
					// substring(0, length) then drops the tail.
					for (; length != 0 && strChars.indexOf(strText.charAt(length - 1)) != -1; length--)
					{
					}
				}
				strText = strText.substring(0, length);
			}
		}
		return strText;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setLongShareProviderIntent(Intent intent)
	{
		// Below API 14 no share provider intent is set.
		if (longShareProvider != null && hasApi14())
		{
			longShareProvider.setShareIntent(intent);
		}
	}

	public static void updateInventory(Inventory p_inventory)
	{
		// Example: an inventory holding "undefined.purchase" sets m_bPurchased and
		// m_bPurchasedValid true, while null sets only m_bPurchased false.
		m_inventory = p_inventory;

		if (m_inventory == null)
		{
			logTrace("bUpdateInventoryBasic: m_inventory == null");

			m_bPurchased = false;
		}
		else
		{
			m_bPurchased = m_inventory.hasPurchase("undefined.purchase");

			m_bPurchasedValid = true;
		}
		logTrace("bUpdateInventoryBasic: m_bPurchased = " + m_bPurchased);
	}

	private void applyZoomButtons(boolean bZoomOut, boolean bZoomIn)
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			// The managers take zoom-in first, so the arguments are passed in the opposite order
			// from this method's parameters.
			m_command_menuOptions.updateZoomButtonState(bZoomIn, bZoomOut);
		}

		if (m_command_menuExtra == null)
		{
			logIfEnabled("m_command_menuExtra == null");
		}
		else
		{
			m_command_menuExtra.updateZoomButtonState(bZoomIn, bZoomOut);
		}
	}

	public static boolean isTipSetComplete(Context context, String strQueryInternal)
	{
		// Defaults to true, so a null query or an interrupted lock wait counts as complete and
		// updateSuggestions then asks for no tips hint.
		boolean bComplete = true;

		if (strQueryInternal == null)
		{
			logIfEnabled("strQuery == null");
		}
		else
		{
			try
			{
				if (AnApplication.bLockNotRequired())
				{
					bComplete = bTipSetCompleteJni(context, strQueryInternal);
				}
				else
				{
					AnApplication.lockJni();

					try
					{
						bComplete = bTipSetCompleteJni(context, strQueryInternal);
					}
					finally
					{
						AnApplication.unlockJni();
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return bComplete;
	}

	final boolean sendFeedback()
	{
		// Tries the web form first and falls back to e-mail only when no browser activity was
		// launched.
		onSelectionHook("Feedback");

		boolean bResult = sendFeedbackViaWeb();
		if (bResult == true)
		{
			logIfEnabled("web feedback launched");
		}
		else
		{
			bResult = sendFeedbackViaEmail();
		}
		return bResult;
	}

	private boolean sendFeedbackViaWeb()
	{
		boolean bLaunched = false;

		String strFeedbackUrl = substituteIfTemplate(this, "{PublicationFeedbackUrl}");

		logIfEnabled("bFeedbackViaWeb: feedback URL: " + strFeedbackUrl);

		// A mailto: feedback target is left to the e-mail path, which extracts the recipient from
		// it.
		if (strFeedbackUrl.startsWith("mailto:") == true)
		{
			logIfEnabled("bFeedbackViaWeb: startsWith(\"mailto:\") ");
		}
		else
		{
			bLaunched = openWebUrl(strFeedbackUrl);
		}
		return bLaunched;
	}

	private boolean sendFeedbackViaEmail()
	{
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("message/rfc822");
		String strDefaultAddress = getResources().getString(R.string.feedback_email_address);
		String strFeedbackUrl = substituteIfTemplate(this, "{PublicationFeedbackUrl}");
		logIfEnabled("bFeedbackViaEmail: feedback URL: " + strFeedbackUrl);
		// When the feedback template is a mailto: URL, the text after the prefix becomes the
		// recipient; otherwise the resource default address is used.
		intent.putExtra("android.intent.extra.EMAIL",
				new String[]{strFeedbackUrl.startsWith("mailto:") ? strFeedbackUrl.substring("mailto:".length())
						: strDefaultAddress});
		String strAppLabel = getResources().getString(R.string.app_label);
		intent.putExtra("android.intent.extra.SUBJECT",
				getResources().getString(R.string.feedback_email_subject).replace("{PublicationFullTitle}", strAppLabel));
		intent.putExtra("android.intent.extra.TEXT",
				getResources().getString(R.string.feedback_email_text)
						.replace("{DeviceDescription}", "" + AnApplication.getDeviceDescription()));
		// Returns false and shows the error toast when no app handles the chooser.
		return startChooserById(R.string.feedback_email_chooser_title, R.string.error_no_email_clients, intent);
	}

	private boolean showHelpContents()
	{
		onSelectionHook("HelpContents");
		// Returns false when there is no rich-text view.
		return m_rtf_view != null ? m_rtf_view.sendMessage(273, 37, 0) : false;
	}

	private boolean canZoomOut()
	{
		boolean bResult = false;
		// Focus comes from native code. The tree view answers only when it holds focus; otherwise
		// the rich-text view answers, whether or not it is focused.
		View viewFocus = getFocusedView();
		if (m_rtf_view != null && m_rtf_view == viewFocus)
		{
			bResult = m_rtf_view.canZoomOut();
		}
		else if (m_tree_view != null && m_tree_view == viewFocus)
		{
			bResult = m_tree_view.canZoomOut();
		}
		else if (m_rtf_view != null)
		{
			bResult = m_rtf_view.canZoomOut();
		}
		return bResult;
	}

	private boolean zoomOut()
	{
		boolean bZoomedOut = false;

		onSelectionHook("ZoomOut");

		View viewFocus = getFocusedView();

		if ((m_rtf_view != null) && (m_rtf_view == viewFocus))
		{
			// Command 33045 goes to whichever view holds focus; zoomIn uses 33044 with the same
			// routing.
			bZoomedOut = m_rtf_view.sendMessage(273, 33045, 0);
		}
		else if ((m_tree_view != null) && (m_tree_view == viewFocus))
		{
			bZoomedOut = m_tree_view.sendMessage(273, 33045, 0);
		}
		else if (m_rtf_view != null)
		{
			bZoomedOut = m_rtf_view.sendMessage(273, 33045, 0);

			// In the fallback case focus moves to the rich-text view, so later zoom checks and
			// commands keep targeting it.
			m_rtf_view.requestFocus();
		}
		return bZoomedOut;
	}

	public static native boolean bFindEllipsisJni(Context context, String strText);

	public static native boolean bFindTextInternalEqualJni(Context context, String strText, String strTextOther);

	private boolean canZoomIn()
	{
		boolean bResult = false;
		View viewFocus = getFocusedView();
		if (m_rtf_view != null && m_rtf_view == viewFocus)
		{
			bResult = m_rtf_view.canZoomIn();
		}
		else if (m_tree_view != null && m_tree_view == viewFocus)
		{
			bResult = m_tree_view.canZoomIn();
		}
		else if (m_rtf_view != null)
		{
			bResult = m_rtf_view.canZoomIn();
		}
		return bResult;
	}

	final void copyToClipboard()
	{
		onSelectionHook("Copy");
		// getSelectedText(true) is used here, while the search commands use
		// getSelectedText(false).
		String strClipboard = getClipboardText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			((ClipboardManager) getSystemService("clipboard"))
					.setPrimaryClip(ClipData.newPlainText("simple text", strClipboard));
		}
	}

	final void longShare()
	{
		onSelectionHook("LongShare");
		String strClipboard = getLongShareText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			startLongShare(strClipboard);
		}
	}

	private void updateOptionShare()
	{
		// Updates the share provider intent without starting an activity; nothing is set when
		// there is no selection text.
		String strClipboard = getLongShareText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			setOptionShareText(strClipboard);
		}
	}

	final void shortShare()
	{
		onSelectionHook("ShortShare");
		String strClipboard = getShortShareText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			startShortShare(strClipboard);
		}
	}

	final void deviceSearch()
	{
		onSelectionHook("DeviceSearch");
		// The text is already reduced to its first line and trimmed by getSearchText.
		String strClipboard = getSearchText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			startDeviceSearch(strClipboard);
		}
	}

	final void turboSearch()
	{
		onSelectionHook("TurboSearch");
		String strClipboard = getSearchText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			startTurboSearch(strClipboard);
		}
	}

	final void webSearch()
	{
		onSelectionHook("WebSearch");
		String strClipboard = getSearchText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			startWebSearch(strClipboard);
		}
	}

	private void scrollDown()
	{
		onSelectionHook("ScrollDown");
		// Scrolls the container by 500 pixels; scrollUp uses -500.
		if (rollView != null)
		{
			rollView.scrollBy(0, 500);
		}
	}

	private void scrollUp()
	{
		onSelectionHook("ScrollUp");
		if (rollView != null)
		{
			rollView.scrollBy(0, -500);
		}
	}

	private void rollDown()
	{
		onSelectionHook("RollDown");
		if (rollView != null)
		{
			// roll(true) is used for up and roll(false) for down.
			rollView.roll(false);
		}
	}

	private void rollUp()
	{
		onSelectionHook("RollUp");
		if (rollView != null)
		{
			rollView.roll(true);
		}
	}

	private boolean pageDown()
	{
		boolean bResult = false;
		onSelectionHook("PageDown");
		if (m_rtf_view != null)
		{
			bResult = m_rtf_view.sendMessage(273, 33047, 0);
			// Invalidated so the new page is drawn even if the view does not invalidate itself.
			m_rtf_view.invalidate();
		}
		return bResult;
	}

	private boolean pageUp()
	{
		boolean bResult = false;
		onSelectionHook("PageUp");
		if (m_rtf_view != null)
		{
			bResult = m_rtf_view.sendMessage(273, 33046, 0);
			m_rtf_view.invalidate();
		}
		return bResult;
	}

	public static native boolean bTipSetCompleteJni(Context context, String strQuery);

	private boolean previousDocument()
	{
		onSelectionHook("PreviousDocument");
		return m_rtf_view != null ? m_rtf_view.sendMessage(273, 106, 0) : false;
	}

	private boolean queryPurchases()
	{
		boolean bResult = false;
		// The listener is passed to the billing helper, which reports the product details through
		// it asynchronously.
		SkuDetailsListener mQueryFinishedListener = new SkuDetailsListener(this);

		if (m_helper == null)
		{
			logTrace("Query: mHelper == null");
		}
		else if (mQueryFinishedListener == null)
		{
			logTrace("Query: mQueryFinishedListener == null");
		}
		else
		{
			List additionalSkuList = new ArrayList<>();
			additionalSkuList.add("undefined.purchase");

			// The single product id is passed as an extra SKU so its details come back with the
			// inventory.
			m_helper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);

			// True means the request was posted, not that it succeeded.
			bResult = true;
		}
		return bResult;
	}

	final boolean startPurchase()
	{
		boolean bResult = false;

		PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);

		if (m_helper == null)
		{
			logTrace("Purchase: mHelper == null");
		}
		else if (purchaseFinishedListener == null)
		{
			logTrace("Purchase: mPurchaseFinishedListener == null");
		}
		else
		{
			// Request code 1001 comes back through onActivityResult, which hands it to
			// m_helper.handleActivityResult.
			m_helper.launchPurchaseFlow(this, "undefined.purchase", 1001, purchaseFinishedListener,
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

			// The listener reports the outcome later.
			bResult = true;
		}
		return bResult;
	}

	final boolean queryInventory()
	{
		boolean bResult = false;
		InventoryListener mGotInventoryListener = new InventoryListener(this);
		if (m_helper == null)
		{
			logTrace("QueryInventory: mHelper == null");
		}
		else if (mGotInventoryListener == null)
		{
			logTrace("QueryInventory: mGotInventoryListener == null");
		}
		else
		{
			// InventoryListener receives the result, and onInventoryUpdated then refreshes
			// purchase state and buttons.
			m_helper.queryInventoryAsync(mGotInventoryListener);
			bResult = true;
		}
		return bResult;
	}

	private boolean consumePurchase()
	{
		boolean bResult = false;

		ConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

		// Consuming needs a known inventory that holds the purchase and a live billing helper; any
		// gap returns false.
		if (m_inventory == null)
		{
			logTrace("Consume: m_inventory == null");
		}
		else
		{
			Purchase purchase = m_inventory.getPurchase("undefined.purchase");

			if (purchase == null)
			{
				logTrace("Consume: purchase == null");
			}
			else if (m_helper == null)
			{
				logTrace("Consume: mHelper == null");
			}
			else if (consumeListener == null)
			{
				logTrace("Consume: mConsumeFinishedListener == null");
			}
			else
			{
				m_helper.consumeAsync(purchase, consumeListener);

				// The listener reports the outcome later.
				bResult = true;
			}
		}
		return bResult;
	}

	private boolean findPrevious()
	{
		boolean bResult = false;

		onSelectionHook("FindPrevious");

		if (m_rtf_view != null)
		{
			// Copies the search box query into the find state and collapses the search view before
			// searching, so the native find uses the visible text.
			prepareFindNext();

			bResult = m_rtf_view.sendMessage(273, 32776, 0);
		}
		return bResult;
	}

	private void releaseCommandMenus()
	{
		// resetCommandMenu's return value is stored, so each field ends up with whatever that
		// method gives back.
		m_command_menuOptions = ActionBarMenuManager.resetCommandMenu(m_command_menuOptions);
		m_command_menuExtra = ActionBarMenuManager.resetCommandMenu(m_command_menuExtra);
	}

	private void informExtraMenuButton()
	{
		if (!shouldInformExtraMenuButton())
		{
			logIfEnabled("InformExtraMenuButton: already informed");
		}
		else
		{
			logIfEnabled("InformExtraMenuButton: informing");
			m_alertExtraButton = dismissDialog(m_alertExtraButton);
			// The message variant depends on whether the device has a permanent hardware menu key.
			m_alertExtraButton = new AnAlertDialogBuilder(getLicenceContext()).applyStyle()
					.setTitle(getLocalizedString(R.string.inform_extra_button_title))
					.setMessage(getResources().getText(ActionBarMenuManager.bHasPermanentMenuKey(this)
							? R.string.inform_extra_button_hardmenu_message
							: R.string.inform_extra_button_nohardmenu_message_pruned))
					.setPositiveButton(android.R.string.ok, new CommandDialogCloseListener(this)).show();
		}
	}

	private boolean shouldInformExtraMenuButton()
	{
		if (m_version_tracker_extra_button != null)
		{
			logIfEnabled("already created extra menu button informer");
		}
		else
		{
			logIfEnabled("creating extra menu button informer");
			m_version_tracker_extra_button = new VersionTracker(this, "ExtraMenuButtonInformer", "2015-04-09");
		}
		// The tracker's saveIfChanged result decides whether the dialog is shown.
		return m_version_tracker_extra_button.saveIfChanged();
	}

	final void informSelectHelp()
	{
		if (!shouldInformSelectHelp())
		{
			logIfEnabled("InformSelectHelp: already informed");
		}
		else
		{
			logIfEnabled("InformSelectHelp: informing");
			showSelectHelp();
		}
	}

	private boolean shouldInformSelectHelp()
	{
		if (m_version_tracker_select_help != null)
		{
			logIfEnabled("already created selection help informer");
		}
		else
		{
			logIfEnabled("creating selection help informer");
			m_version_tracker_select_help = new VersionTracker(this, "SelectHelpInformer", "2015-06-24");
		}
		return m_version_tracker_select_help.saveIfChanged();
	}

	final void setCopyOnSharePending()
	{
		createCopyOnShareTracker();
		// Only records a request; the dialog waits for the next onResume via
		// informCopyOnShareIfPending.
		m_version_tracker_copy_on_share.requestOnResume();
	}

	private boolean informCopyOnShareIfPending()
	{
		createCopyOnShareTracker();
		// When no request is pending, returns false without asking the tracker whether to inform.
		return m_version_tracker_copy_on_share.consumeRequestOnResume() ? informCopyOnShare() : false;
	}

	private boolean informCopyOnShare()
	{
		boolean bInformed = false;
		if (!shouldInformCopyOnShare())
		{
			logIfEnabled("InformCopyOnShare: already informed");
		}
		else
		{
			logIfEnabled("InformCopyOnShare: informing");
			bInformed = showCopyOnShare();
		}
		return bInformed;
	}

	private boolean shouldInformCopyOnShare()
	{
		createCopyOnShareTracker();
		return m_version_tracker_copy_on_share.saveIfChanged();
	}

	final void setShortSharePending()
	{
		createShortShareTracker();
		m_version_tracker_short_share.requestOnResume();
	}

	private boolean informShortShareIfPending()
	{
		createShortShareTracker();
		// onResume calls this first and skips the copy-on-share tip when this returns true, so at
		// most one of the two tips appears per resume.
		return m_version_tracker_short_share.consumeRequestOnResume() ? informShortShare() : false;
	}

	private boolean informShortShare()
	{
		boolean bInformed = false;
		if (!shouldInformShortShare())
		{
			logIfEnabled("InformShortShare: already informed");
		}
		else
		{
			logIfEnabled("InformShortShare: informing");
			bInformed = showShortShare();
		}
		return bInformed;
	}

	private boolean shouldInformShortShare()
	{
		createShortShareTracker();
		return m_version_tracker_short_share.saveIfChanged();
	}

	final String getSearchQuery()
	{
		String strQuery = null;
		// Returns null, not "", when there is no search view; callers treat null as "no query
		// available".
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else
		{
			strQuery = m_search_view.getQuery().toString();
		}
		return strQuery;
	}

	private void updateSearchViewWidth()
	{
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else
		{
			// m_bSearchViewLong chooses between the long and short maximum width.
			m_search_view.UpdateMaximumWidth(m_bSearchViewLong);
		}
	}

	private boolean isInventoryKnown()
	{
		// Both inventory flags are constant false, so updateInventoryButtons always passes (false,
		// false) to the managers.
		return false;
	}

	private boolean isInventoryUnknown()
	{
		return false;
	}

	private boolean toggleTheme()
	{
		onSelectionHook("ToggleTheme");

		// Example: -1 becomes dark here and then light in the switch below.
		if (m_id_theme == -1)
		{
			m_id_theme = R.style.AppTheme_Dark;
		}
		switch (m_id_theme)
		{
		case R.style.AppTheme_Light:
			m_id_theme = R.style.AppTheme_Dark;
			break;

		case R.style.AppTheme_Dark:
			m_id_theme = R.style.AppTheme_Light;
			break;

		default:
			logIfEnabled("unrecognised m_id_theme");

			m_id_theme = R.style.AppTheme_Dark;
			break;
		}

		// recreate() saves state through onSaveInstanceState, which stores m_id_theme for
		// applyTheme to read in the new instance.
		recreate();

		return true;
	}

	private boolean openSettings()
	{
		onSelectionHook("Settings");

		if (m_rtf_view != null)
		{
			m_rtf_view.getStartPath();
		}

		// The settings activity is started without waiting for a result.
		startActivity(new Intent(this, AnSettingsActivity.class));

		return true;
	}

	private void backtrackAll()
	{
		onSelectionHook("BacktrackAll");
		if (m_rtf_view != null)
		{
			m_rtf_view.sendMessage(273, 32780, 0);
		}
	}

	private void navigateUp()
	{
		onSelectionHook("Up");
		if (m_rtf_view != null)
		{
			m_rtf_view.sendMessage(273, 33123, 0);
			// The home button is refreshed because moving up may change whether up is still
			// possible.
			updateHomeButton();
		}
	}

	private boolean canNavigateUp()
	{
		// False when there is no rich-text view, which also hides the home-as-up arrow in
		// updateHomeButton.
		return m_rtf_view != null ? m_rtf_view.canUp() : false;
	}

	private boolean backtrack()
	{
		onSelectionHook("Backtrack");
		return m_rtf_view != null ? m_rtf_view.sendMessage(273, 32771, 0) : false;
	}

	private boolean canBacktrack()
	{
		return m_rtf_view != null ? m_rtf_view.canBacktrack() : false;
	}

	private boolean buy()
	{
		onSelectionHook("Buy");

		boolean bResult = false;

		// Buying needs a known inventory and no existing purchase; otherwise it returns false
		// without starting a flow.
		if (m_inventory == null)
		{
			logTrace("bBuy: m_inventory == null");
		}
		else if (bPurchased() == true)
		{
			logTrace("bBuy: bPurchased()");
		}
		else
		{
			bResult = startPurchase();
		}
		return bResult;
	}

	private boolean consume()
	{
		onSelectionHook("Consume");

		return consumePurchase();
	}

	public static String selectByTheme(String strLightValue, String strDarkValue)
	{
		// Only m_bLightTheme decides; example: selectByTheme("a", "b") gives "a" for light.
		return !m_bLightTheme ? strDarkValue : strLightValue;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setShortShareProviderIntent(Intent intent)
	{
		// Below API 14 no short share provider intent is set.
		if (shortShareProvider != null && hasApi14())
		{
			shortShareProvider.setShareIntent(intent);
		}
	}

	private void setMenuFlags(boolean bKnown, boolean bUnknown)
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			m_command_menuOptions.updateInventoryButtons(bKnown, bUnknown);
		}

		if (m_command_menuExtra == null)
		{
			logIfEnabled("m_command_menuExtra == null");
		}
		else
		{
			m_command_menuExtra.updateInventoryButtons(bKnown, bUnknown);
		}
	}

	private boolean findNext()
	{
		boolean bResult = false;

		onSelectionHook("FindNext");

		if (m_rtf_view != null)
		{
			prepareFindNext();

			bResult = m_rtf_view.sendMessage(273, 32774, 0);
		}
		return bResult;
	}

	private void prepareFindNext()
	{
		logIfEnabled("OnFindNextOrPrevious");

		// The first getSearchQuery result is discarded; only the second is used.
		getSearchQuery();
		String strQuery = getSearchQuery();

		if (strQuery == null)
		{
			logIfEnabled("strQuery == null");
		}
		else
		{
			// setQuery is called with the raw search box text before collapsing.
			setQuery(strQuery);
		}
		collapseSearchKeepingQuery();
	}

	private void findFirst()
	{
		onSelectionHook("FindFirst");
		if (m_rtf_view != null)
		{
			m_rtf_view.sendMessage(273, 33081, 0);
		}
	}

	private View getFocusedView()
	{
		// Goes through the locked native lookup, so it is null when the lock wait was interrupted.
		return getJniFocus();
	}

	private void updateExtraMenuButton()
	{
		// The options manager is refreshed before the extra manager.
		updateOptionsMenuVisibility();
		updateExtraMenuVisibility();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setShareProviderIntent(Intent intent)
	{
		if (shareProvider != null && hasApi14())
		{
			shareProvider.setShareIntent(intent);
		}
	}

	private String getSuggestionText(int iPosition)
	{
		// Reads column "suggest_text_1" from the suggestions cursor row; needs a search view and a
		// valid adapter position.
		Cursor cursor = (Cursor) m_search_view.getSuggestionsAdapter().getItem(iPosition);
		return cursor.getString(cursor.getColumnIndex("suggest_text_1"));
	}

	private void applyFindButtons(boolean bEnabled)
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			m_command_menuOptions.updateFindButtons(bEnabled);
		}

		if (m_command_menuExtra == null)
		{
			logIfEnabled("m_command_menuExtra == null");
		}
		else
		{
			m_command_menuExtra.updateFindButtons(bEnabled);
		}
	}

	private void selectText(int iIndex)
	{
		if (m_rtf_view != null)
		{
			// Index 0 is what the select_all menu command passes.
			m_rtf_view.selectPane(iIndex);
		}
	}

	public static String normalizeQuery(String strQueryExternalText)
	{
		// Returns only the first line, untrimmed.
		return normalizeText(strQueryExternalText, false);
	}

	public static String normalizeQueryTrimmed(String strQueryExternalText)
	{
		return normalizeText(strQueryExternalText, true);
	}

	/**
	 * @return the text before the first newline, or null when there is none.
	 */
	public static String firstLine(String strText)
	{
		String strFirstLine = null;
		// 10 is the newline character code. A null strText throws here, which is why normalizeText
		// checks for null first.
		int iNewLine = strText.indexOf(10);
		if (iNewLine == -1)
		{
			logIfEnabled("i_charNewLine == -1");
		}
		else
		{
			// Example: "ab\ncd" gives "ab"; "ab" with no newline gives null, not "ab".
			strFirstLine = strText.substring(0, iNewLine);
		}
		return strFirstLine;
	}

	public static String decodeText(String strSrc)
	{
		return AnViewerActivity.decodeString(strSrc);
	}

	public static native String strGetFindTextJni(Context context);

	public void releaseExtraMenuInformer()
	{
		// releaseInformer's return value is stored, and any open dialog is dismissed so it does
		// not outlive the activity.
		m_version_tracker_extra_button = releaseInformer(m_version_tracker_extra_button);
		m_alertExtraButton = dismissDialog(m_alertExtraButton);
	}

	public void showSelectHelp()
	{
		// Any earlier instance is dismissed first, so only one select-help dialog is held at a
		// time.
		m_alertSelectHelp = dismissDialog(m_alertSelectHelp);
		m_alertSelectHelp = new AnAlertDialogBuilder(getLicenceContext()).applyStyle()
				.setTitle(getLocalizedString(R.string.inform_select_help_title))
				.setMessage(getResources().getText(R.string.inform_select_help_message))
				.setPositiveButton(android.R.string.ok, new CommandDialogEmptyListener(this)).show();
	}

	public void releaseSelectHelpInformer()
	{
		m_version_tracker_select_help = releaseInformer(m_version_tracker_select_help);
		m_alertSelectHelp = dismissDialog(m_alertSelectHelp);
	}

	public boolean showCopyOnShare()
	{
		m_alertCopyOnShare = dismissDialog(m_alertCopyOnShare);
		m_alertCopyOnShare = new AnAlertDialogBuilder(getLicenceContext()).applyStyle()
				.setTitle(getLocalizedString(R.string.inform_copy_on_share_title))
				.setMessage(getResources().getText(R.string.inform_copy_on_share_message))
				.setPositiveButton(android.R.string.ok, new CommandDialogIgnoreListener(this)).show();
		// Returns true so informCopyOnShare can report the tip as shown.
		return true;
	}

	public void createCopyOnShareTracker()
	{
		if (m_version_tracker_copy_on_share != null)
		{
			logIfEnabled("already created copy on share informer");
		}
		else
		{
			logIfEnabled("creating copy on share informer");
			m_version_tracker_copy_on_share = new VersionTracker(this, "CopyOnShareInformer", "2015-08-19");
		}
	}

	public void releaseCopyOnShareInformer()
	{
		m_version_tracker_copy_on_share = releaseInformer(m_version_tracker_copy_on_share);
		m_alertCopyOnShare = dismissDialog(m_alertCopyOnShare);
	}

	public boolean showShortShare()
	{
		m_alertShortShare = dismissDialog(m_alertShortShare);
		m_alertShortShare = new AnAlertDialogBuilder(getLicenceContext()).applyStyle()
				.setTitle(getLocalizedString(R.string.inform_short_share_title))
				.setMessage(getResources().getText(R.string.inform_short_share_message))
				.setPositiveButton(android.R.string.ok, new CommandDialogNoOpListener(this)).show();
		return true;
	}

	public native View GetFocusJni();

	public void createShortShareTracker()
	{
		if (m_version_tracker_short_share != null)
		{
			logIfEnabled("already created short share informer");
		}
		else
		{
			logIfEnabled("creating short share informer");
			m_version_tracker_short_share = new VersionTracker(this, "ShortShareInformer", "2015-08-19");
		}
	}

	public void releaseShortShareInformer()
	{
		m_version_tracker_short_share = releaseInformer(m_version_tracker_short_share);
		m_alertShortShare = dismissDialog(m_alertShortShare);
	}

	@Override
	protected void onUpdateSearchView()
	{
		logIfEnabled("not updating search view");
		// Only the find buttons are updated; the query text in the search view is left alone.
		updateFindState();
	}

	/**
	 * Fills the search box in priority order: a query restored from saved state (used once), else
	 * the native find text when it differs from the box by findTextEqual. The find buttons are
	 * refreshed on every path.
	 */
	public void updateQuery()
	{
		if (m_search_view == null)
		{
			logIfEnabled("UpdateQuery: m_search_view == null");
		}
		else if (m_strQueryRestored != null)
		{
			m_search_view.setQuery(m_strQueryRestored, false);
			m_strQueryRestored = null;
		}
		else
		{
			String strQueryOld = getSearchQuery();
			if (strQueryOld == null)
			{
				logIfEnabled("strQueryOld == null");
			}
			else
			{
				String strQuery = strGetFindText(this);
				// Equality is decided natively, so text the native side treats as equal does not
				// overwrite what the user typed.
				if (findTextEqual(this, strQuery, strQueryOld))
				{
					logIfEnabled("query.equals(queryOld)");
				}
				else
				{
					m_search_view.setQuery(strQuery, false);
				}
			}
		}
		updateFindState();
	}

	public void updateFindState()
	{
		String strQuery = getSearchQuery();
		String strFindText = strGetFindText(this);
		// Example: an empty search box with native find text "love" still enables the find
		// buttons; both empty or null disables them.
		applyFindButtons(!TextUtils.isEmpty(strQuery) || !TextUtils.isEmpty(strFindText));
	}

	@Override
	protected void onUpdateSuggestions()
	{
		String strQuery = getSearchQuery();
		if (strQuery == null)
		{
			logIfEnabled("UpdateSuggestions: strQuery == null");
		}
		else
		{
			// The query is set back in while keeping the selection, then the tips hint is
			// reevaluated.
			setQueryKeepingSelection(strQuery);
		}
		updateSuggestions();
	}

	@Override
	protected void onToolbarQueryClassChanged()
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("OnToolbarQueryClassChanged: m_command_menuOptions == null");
		}
		else
		{
			// The current queryClassShowAsAction value is passed back in so the button is
			// refreshed.
			m_command_menuOptions.updateQueryClassButton(m_command_menuOptions.queryClassShowAsAction);
		}
		updateQueryHint();
		updateFindState();
	}

	protected void toggleQueryClass()
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("ToggleQueryClass: m_command_menuOptions == null");
		}
		else
		{
			// The switch only logs unrecognised classes; whatever the current class, class 0 is
			// set afterwards.
			switch (getQueryClass())
			{
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				logIfEnabled("unrecognised qclass");
				break;
			}
			setQueryClass(0);
		}
	}

	public void updateSuggestions()
	{
		// The tips hint is requested only when the tip set is incomplete, the query is non-null,
		// and the native find text differs from the lowercased query.
		boolean bNeedTips = false;
		String strQuery = getSearchQuery();
		if (isTipSetComplete(this, strQuery))
		{
			logIfEnabled("already have suggestions");
		}
		else if (strQuery == null)
		{
			logIfEnabled("this shouldn't happen");
		}
		else if (findTextEqual(this, strGetFindText(this), strQuery.toLowerCase()))
		{
			logIfEnabled("search started, will get suggestions soon");
		}
		else
		{
			logIfEnabled("search not started, need to tell user to tap ...");
			bNeedTips = true;
		}
		setQueryCompletionHintForTips(bNeedTips);
	}

	/**
	 * Query classes 0 to 3 each choose a long or short hint and a completion hint. The tips flag
	 * replaces the completion hint. An unrecognised class leaves the current hint unchanged and
	 * sets a completion hint only when tips are wanted.
	 */
	protected void updateQueryHint()
	{
		int idCompletionHint = 0;
		if (m_search_view == null)
		{
			logIfEnabled("UpdateSuggestions: m_search_view == null");
		}
		else
		{
			int idHint;
			switch (getQueryClass())
			{
			case 0:
				idHint = m_bQueryHintLong ? R.string.search_hint_everywhere_long
						: R.string.search_hint_everywhere_short;
				idCompletionHint = R.string.search_completion_hint_everywhere;
				break;
			case 1:
				idHint = m_bQueryHintLong ? R.string.search_hint_items_long
						: R.string.search_hint_items_short;
				idCompletionHint = R.string.search_completion_hint_items;
				break;
			case 2:
				idHint = m_bQueryHintLong ? R.string.search_hint_codes_long
						: R.string.search_hint_codes_short;
				idCompletionHint = R.string.search_completion_hint_codes;
				break;
			case 3:
				idHint = m_bQueryHintLong ? R.string.search_hint_standards_long
						: R.string.search_hint_standards_short;
				idCompletionHint = R.string.search_completion_hint_standards;
				break;
			default:
				logIfEnabled("unrecognised qclass");
				idHint = 0;
				break;
			}
			// A zero id means no hint was chosen, so the existing hint is left in place.
			if (idHint == 0)
			{
				logIfEnabled("iHint == 0");
			}
			else
			{
				m_search_view.setQueryHint(getString(idHint));
			}
			if (m_bQueryCompletionHintForTips)
			{
				idCompletionHint = R.string.search_completion_hint_tips;
			}
			else
			{
				logIfEnabled("!m_bQueryCompletionHintForTips");
			}
			if (m_auto_complete_text_viewSearchView == null)
			{
				logIfEnabled("m_auto_complete_text_viewSearchView == null");
			}
			else if (idCompletionHint == 0)
			{
				logIfEnabled("iCompletionHint == 0");
			}
			else
			{
				m_auto_complete_text_viewSearchView.setCompletionHint(getString(idCompletionHint));
			}
		}
	}

	protected void findFirstForQueryClass()
	{
		// Every recognised class runs the same findFirst, so the class affects only the logging.
		switch (getQueryClass())
		{
		case 0:
			findFirst();
			break;
		case 1:
			findFirst();
			break;
		case 2:
			findFirst();
			break;
		case 3:
			findFirst();
			break;
		default:
			logIfEnabled("unrecognised qclass");
			break;
		}
	}

	int getQueryClass()
	{
		// Falls back to class 0 when the lock wait is interrupted.
		int iQueryClass = 0;

		try
		{
			if (AnApplication.bLockNotRequired())
			{
				iQueryClass = qclassGetJni();
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					iQueryClass = qclassGetJni();
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return iQueryClass;
	}

	public native void SetQueryClassJni(int qclass);

	@Override
	protected void updateDocumentButtons()
	{
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			// Example: document 0 of 3 gives (false, true); document 2 of 3 gives (true, false); a
			// single document disables both.
			int iDocument = m_rtf_view.getCurrentDocument();
			applyDocumentButtons(iDocument > 0, iDocument < m_rtf_view.getDocumentCount() - 1);
		}
	}

	@Override
	protected void updateZoomButtons()
	{
		applyZoomButtons(canZoomOut(), canZoomIn());
	}

	protected void updateInventoryButtons()
	{
		// Currently always (false, false), because both checks return false.
		setMenuFlags(isInventoryKnown(), isInventoryUnknown());
	}

	public void onUpPressed()
	{
		onSelectionHook("onUpPressed");
		// Does nothing when up navigation is not possible, although the selection hook still runs.
		if (canNavigateUp())
		{
			navigateUp();
		}
	}

	public boolean zoomIn()
	{
		boolean bResult = false;

		onSelectionHook("ZoomIn");

		View viewFocus = getFocusedView();

		if ((m_rtf_view != null) && (m_rtf_view == viewFocus))
		{
			bResult = m_rtf_view.sendMessage(273, 33044, 0);
		}
		else if ((m_tree_view != null) && (m_tree_view == viewFocus))
		{
			bResult = m_tree_view.sendMessage(273, 33044, 0);
		}
		else if (m_rtf_view != null)
		{
			bResult = m_rtf_view.sendMessage(273, 33044, 0);

			m_rtf_view.requestFocus();
		}
		return bResult;
	}

	public void updateShareIntents()
	{
		updateLongShare();
		updateShortShare();
	}

	public void updateLongShare()
	{
		String strClipboard = getLongShareText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			setLongShareText(strClipboard);
		}
	}

	public Intent createShareIntent(String strText, int idSubject)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		// Example: a subject of "Shared from {PublicationFullTitle}" has the placeholder replaced
		// by the app label; the text goes in as plain text.
		String strAppLabel = getResources().getString(R.string.app_label);
		intent.putExtra("android.intent.extra.SUBJECT",
				getResources().getString(idSubject).replace("{PublicationFullTitle}", strAppLabel));
		intent.putExtra("android.intent.extra.TEXT", strText);
		intent.setType("text/plain");
		return intent;
	}

	public Boolean isSearchIntent(Intent intent)
	{
		// Accepts the platform search action and the app's own search action, which
		// startTurboSearch sends.
		return "android.intent.action.SEARCH".equals(intent.getAction())
				|| "com.quasafen.intent.action.SEARCH".equals(intent.getAction());
	}

	public void createRecentSuggestions()
	{
		// Created once and kept until clearRecentSuggestions in onDestroy.
		if (m_recent_suggestions != null)
		{
			logIfEnabled("m_recent_suggestions != null");
		}
		else
		{
			// Recent queries are stored with a second line.
			m_recent_suggestions = new SearchRecentSuggestions(this, SearchSuggestionsProvider.getAuthority(),
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
					| SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
		}
	}

	/**
	 * Reuses one toast, places it under the action bar by severity and colours it: -1 and 0 keep
	 * or restore the default colours, while 1 to 4 use navy, light yellow, orange and maroon.
	 * Without an action bar view the gravity is left as it was.
	 */
	@Override
	public void showToast(int iSeverity, String strText)
	{
		int iLevel = 0;
		if (m_toast == null)
		{
			m_toast = Toast.makeText(this, strText, Toast.LENGTH_SHORT);
		}
		else
		{
			m_toast.setText(strText);
		}
		Rect rect = new Rect();
		View viewActionBar = getActionBarView();
		if (viewActionBar == null)
		{
			logIfEnabled("viewActionBar == null");
		}
		else
		{
			viewActionBar.getGlobalVisibleRect(rect);
			// Example: for severity 2, iY is pixelsFromDp(112) plus the action bar's bottom in
			// window coordinates, and the left offset is pixelsFromDp(10).
			int iX = pixelsFromDp(10);
			int iBottom = rect.bottom;
			switch (iSeverity)
			{
			case -1:
			case 0:
				break;
			case 1:
				iLevel = 1;
				break;
			case 2:
				iLevel = 2;
				break;
			case 3:
				iLevel = 3;
				break;
			case 4:
				iLevel = 4;
				break;
			default:
				logIfEnabled("unrecognised sev");
				break;
			}
			// Each severity level sits one row lower below the action bar.
			int iY = pixelsFromDp(iLevel * 56) + iBottom;
			m_toast.setGravity(Gravity.TOP | Gravity.LEFT, iX, iY);
		}
		int iBackgroundColor = COLOR_UNSET;
		int iTextColor = COLOR_UNSET;
		View viewToast = m_toast.getView();
		if (viewToast == null)
		{
			logIfEnabled("viewToast == null");
		}
		else
		{
			TextView text_viewToast = (TextView) viewToast.findViewById(android.R.id.message);
			if (text_viewToast == null)
			{
				logIfEnabled("text_viewToast == null");
			}
			else
			{
				switch (iSeverity)
				{
				case -1:
					break;
				case 0:
					break;
				case 1:
					iBackgroundColor = COLOR_NAVY;
					iTextColor = Color.WHITE;
					break;
				case 2:
					iBackgroundColor = COLOR_LIGHT_YELLOW;
					iTextColor = Color.BLACK;
					break;
				case 3:
					iBackgroundColor = COLOR_ORANGE;
					iTextColor = Color.WHITE;
					break;
				case 4:
					iBackgroundColor = COLOR_MAROON;
					iTextColor = Color.WHITE;
					break;
				default:
					logIfEnabled("unrecognised sev");
					break;
				}
				// The first coloured toast saves the original background, and a later neutral
				// toast puts it back; without a saved background there is nothing to restore.
				if (iBackgroundColor == COLOR_UNSET)
				{
					if (m_drawableToast != null)
					{
						restoreToastBackground(viewToast);
					}
				}
				else
				{
					if (m_drawableToast == null)
					{
						m_drawableToast = viewToast.getBackground();
					}
					viewToast.setBackgroundColor(iBackgroundColor);
				}
				// The text colour follows the same capture-and-restore pattern as the background.
				if (iTextColor == COLOR_UNSET)
				{
					if (m_iToastTextColor != COLOR_UNSET)
					{
						text_viewToast.setTextColor(m_iToastTextColor);
					}
				}
				else
				{
					if (m_iToastTextColor == COLOR_UNSET)
					{
						m_iToastTextColor = text_viewToast.getCurrentTextColor();
					}
					text_viewToast.setTextColor(iTextColor);
				}
			}
		}
		m_toast.show();
	}

	@Override
	protected void showOffer(int idTitle, String strOffer, int idCmd)
	{
		this.commandId = idCmd;
		// The first line of the offer becomes the dialog title, with trailing periods removed, and
		// the rest becomes the message. Example: "Trial ended.\nSubscribe now?" gives title "Trial
		// ended" and message "Subscribe now?". With no newline, or only a final one, the localized
		// title is used and the whole offer is the message.
		int iNewLine = strOffer.indexOf(10);
		String strTitle;
		if (iNewLine == -1)
		{
			logIfEnabled("i_charNewLine == -1");
			strTitle = getLocalizedString(idTitle);
		}
		else if (iNewLine == strOffer.length() - 1)
		{
			logIfEnabled("i_charNewLine == strOffer.length() - 1");
			strTitle = getLocalizedString(idTitle);
		}
		else
		{
			strTitle = trimEnd(strOffer.substring(0, iNewLine), ".");
			// substring(iNewLine) keeps the newline itself, which trimStart then removes along
			// with any further blank lines.
			strOffer = trimEnd(trimStart(strOffer.substring(iNewLine), "\n"), "\n");
		}
		int idPositive = android.R.string.yes;
		int idNegative = android.R.string.no;
		String strPositive = null;
		switch (idTitle)
		{
		case -1:
			logIfEnabled("id_strTitle unspecifed");
			break;
		case R.string.IDS_TRIAL_TITLE:
			idPositive = android.R.string.ok;
			idNegative = android.R.string.cancel;
			// For the trial title, command 32797 turns the positive button into a subscribe button
			// (with the price when known), 33054 into a feedback button, and -1 or 32798 keep OK.
			switch (idCmd)
			{
			case -1:
			case 32798:
				break;
			case 32797:
				{
					idPositive = R.string.IDS_LICENCE_SUBSCRIBE_TIP;
					if (m_strPrice == null)
					{
						logTrace("m_strPrice == null");
						break;
					}
					String strSubscribe = getString(R.string.IDS_LICENCE_SUBSCRIBE_TIP);
					strPositive = strSubscribe + " (" + m_strPrice + ")";
					break;
				}
			case 33054:
				idPositive = R.string.IDS_FEEDBACK_TIP;
				break;
			default:
				logIfEnabled("id_cmd unrecognised: " + idCmd);
				break;
			}
			break;
		case R.string.IDS_FIND_TITLE:
			break;
		default:
			logIfEnabled("id_strTitle unrecognised: " + idTitle);
			break;
		}
		// Any dialog still open from an earlier offer is dismissed before the new one is built.
		m_offerConfirm = dismissDialog(m_offerConfirm);
		AnAlertDialogBuilder builder = new AnAlertDialogBuilder(getLicenceContext());
		builder.applyStyle();
		builder.setTitle(strTitle);
		builder.setMessage(strOffer);
		OfferClickListener positiveListener = new OfferClickListener(this);
		if (strPositive != null)
		{
			builder.setPositiveButton(strPositive, positiveListener);
		}
		else
		{
			builder.setPositiveButton(idPositive, positiveListener);
		}
		// An offer with command -1 gets only the positive button.
		if (this.commandId == -1)
		{
			logIfEnabled("negative button not required");
		}
		else
		{
			builder.setNegativeButton(idNegative, new CommandDialogDismissListener(this));
		}
		m_offerConfirm = builder.show();
	}

	public void attachShareProvider(Context context, MenuItem item)
	{
		ShareActionProvider provider = new ShareActionProvider(context);
		provider.setShareHistoryFileName(AnApplication.getShareHistoryFileName());
		item.setActionProvider(provider);
		// This provider becomes longShareProvider, which updateLongShare refreshes when the
		// selection changes.
		longShareProvider = provider;
	}

	public void initMenu(Menu menu)
	{
		// The old managers are reset first so a rebuilt menu does not keep stale references.
		releaseCommandMenus();
		m_command_menuOptions = new ActionBarMenuManager();
		m_command_menuOptions.activity = this;
		m_command_menuOptions.optionsMenu = menu;
		m_command_menuOptions.initMenu(!m_bExtraMenuVisible);
		m_command_menuExtra = new ActionBarMenuManager();
		m_command_menuExtra.activity = this;
		// The extra manager works on the submenu the options manager created in its initMenu, so
		// that call must come first.
		m_command_menuExtra.optionsMenu = m_command_menuOptions.extraSubMenu;
		m_command_menuExtra.initMenu(m_bExtraMenuVisible);
	}

	public void onViewFocusChanged(View view, boolean bGainFocus, int iDirection, Rect rectPrevious)
	{
		// Both branches refresh the zoom buttons, because zoom availability depends on which view
		// has focus.
		if (!bGainFocus)
		{
			logIfEnabled("a view is losing focus");
			updateZoomButtons();
		}
		else
		{
			logIfEnabled("a view is gaining focus");
			updateZoomButtons();
		}
	}

	public void onInventoryUpdated(Inventory inventory)
	{
		// The order matters: static purchase state first, then buttons, then a details query for
		// the product.
		updateInventory(inventory);
		updateInventoryButtons();
		queryPurchases();
	}

	public void setQueryKeepingSelection(CharSequence query)
	{
		if (query == null)
		{
			logIfEnabled("query == null");
		}
		else if (m_auto_complete_text_viewSearchView == null)
		{
			logIfEnabled("m_auto_complete_text_viewSearchView == null");
			m_search_view.setQuery(query, false);
		}
		else
		{
			int selectionStart = m_auto_complete_text_viewSearchView.getSelectionStart();
			int selectionEnd = m_auto_complete_text_viewSearchView.getSelectionEnd();
			m_search_view.setQuery(query, false);
			// The old selection is clamped to the new length. Example: selection 5..8 and a
			// 6-character query give 5..6.
			int iStart = selectionStart > query.length() ? query.length() : selectionStart;
			int iEnd = selectionEnd > query.length() ? query.length() : selectionEnd;
			m_auto_complete_text_viewSearchView.setSelection(iStart, iEnd);
		}
	}

	public void findFirstOrNextAndRecordRecent(String strQuery)
	{
		logIfEnabled("FindFirstOrNextAndRecordRecent " + strQuery);
		// Collapses first so the query survives, then records it, sets it and searches for the
		// first match in the current query class.
		collapseSearchKeepingQuery();
		recordAndSetQuery(strQuery);
		findFirstForQueryClass();
	}

	@Override
	protected void onStatusChanged(String strStatus, int iFirst, int iSecond)
	{
	}

	public void setExpanded(boolean bExpanded)
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			// The options manager is refreshed with the negated extra-menu flag, as in
			// updateOptionsMenuVisibility.
			m_command_menuOptions.bExpanded = bExpanded;
			m_command_menuOptions.refreshButtons(!m_bExtraMenuVisible);
		}
	}

	boolean setQueryClass(int iQueryClass)
	{
		try
		{
			if (AnApplication.bLockNotRequired())
			{
				SetQueryClassJni(iQueryClass);
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					SetQueryClassJni(iQueryClass);
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Returns true even when the lock wait was interrupted and the class was not set.
		return true;
	}

	public boolean startChooserById(int idTitle, int idError, Intent intent)
	{
		return startChooser(getResources().getString(idTitle), getResources().getString(idError), intent);
	}

	boolean consumeItem(Purchase purchase)
	{
		purchase.getToken();
		return true;
	}

	public boolean startQueryChooser(String strQuery, int idTitle, int idError, Intent intent)
	{
		// Example: a title "Search for {query}" with query "light" gives "Search for light".
		return startChooser(getResources().getString(idTitle).replace("{query}", strQuery),
				getResources().getString(idError), intent);
	}

	public boolean startChooser(String strTitle, String strError, Intent intent)
	{
		boolean bStarted = false;
		try
		{
			// The chooser is built around the given intent. When no activity can handle it, the
			// error string is shown as a short toast and false is returned.
			startActivity(Intent.createChooser(intent, strTitle));
			bStarted = true;
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return bStarted;
	}

	public void updateShortShare()
	{
		String strClipboard = getShortShareText();
		if (strClipboard == null)
		{
			logIfEnabled("strClipboard == null");
		}
		else
		{
			setShortShareText(strClipboard);
		}
	}

	public boolean nextDocument()
	{
		onSelectionHook("NextDocument");
		return m_rtf_view != null ? m_rtf_view.sendMessage(273, 105, 0) : false;
	}

	public boolean trialNowStep()
	{
		onSelectionHook("bTrialNowStep");
		// Goes through handleDocumentMessage rather than a view's sendMessage.
		return handleDocumentMessage(273, 32886, 0);
	}

	View getJniFocus()
	{
		// Returns null when the lock wait is interrupted, so focus checks then fall back to the
		// rich-text view.
		View view = null;

		try
		{
			if (AnApplication.bLockNotRequired())
			{
				view = GetFocusJni();
			}
			else
			{
				AnApplication.lockJni();

				try
				{
					view = GetFocusJni();
				}
				finally
				{
					AnApplication.unlockJni();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return view;
	}

	public void findContentViews()
	{
		m_rtf_view = (AnRtfView) findViewById(R.id.an_rtf_view1);
		m_tree_view = (AnTreeView) findViewById(R.id.an_tree_view1);
		// The tree view is linked to the rich-text view only when both exist in the layout.
		if (m_tree_view != null && m_rtf_view != null)
		{
			m_tree_view.setMasterRtfView(m_rtf_view);
		}
	}

	public void updateExtraMenuVisibility()
	{
		if (m_command_menuExtra == null)
		{
			logIfEnabled("m_command_menuExtra == null");
		}
		else
		{
			m_command_menuExtra.refreshButtons(m_bExtraMenuVisible);
		}
	}

	public View getActionBarView()
	{
		// Looks up the platform's "action_bar_container" id by name; the result is null when the
		// id or view is not found, and showToast handles that.
		return getWindow().getDecorView()
				.findViewById(getResources().getIdentifier("action_bar_container", "id", "android"));
	}

	public void requestViewsLayout()
	{
		logIfEnabled("requestLayout()");
		if (m_tree_view == null)
		{
			logIfEnabled("m_tree_view == null");
		}
		else
		{
			m_tree_view.requestLayout();
			// Each view gets both a layout request and an invalidate, so size and drawing are both
			// refreshed.
			m_tree_view.invalidate();
		}
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			m_rtf_view.requestLayout();
			m_rtf_view.invalidate();
		}
	}

	@Override
	protected void onNavigationChanged()
	{
		updateHomeButton();
	}

	@Override
	protected void onSelectionChanged()
	{
		// A new selection refreshes both share provider intents.
		updateShareIntents();
	}

	@Override
	protected void onSelectionCleared()
	{
		finishActionMode();
	}

	public void finishActionMode()
	{
		if (m_action_mode == null)
		{
			logIfEnabled("m_action_mode == null");
		}
		else
		{
			m_action_mode.finish();
		}
	}

	protected String getLongShareText()
	{
		return getTextWithSource(R.string.long_share_email_source);
	}

	protected String getShortShareText()
	{
		return getTextWithSource(R.string.short_share_email_source);
	}

	protected String getClipboardText()
	{
		return getSelectedText(true);
	}

	protected String getSearchText()
	{
		return normalizeQueryTrimmed(getSelectedText(false));
	}

	/**
	 * Selected text followed by the publication source, when the publication has one.
	 */
	public String getTextWithSource(int idSource)
	{
		String strText = null;
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			// true is passed to getClipboardText, the same argument copyToClipboard's path uses.
			strText = m_rtf_view.getClipboardText(true);
		}
		// The source is appended after a blank line only when there is text and the publication
		// defines one.
		if (strText != null && !substituteIfTemplate(this, "{PublicationSource}").isEmpty())
		{
			strText = strText + "\n\n" + substituteIfTemplate(this, getResources().getString(idSource));
		}
		return strText;
	}

	public void onCreateHook()
	{
	}

	public void attachExtraShareProvider(Context context, MenuItem item)
	{
		ShareActionProvider provider = new ShareActionProvider(context);
		// Uses its own history file, separate from attachShareProvider's.
		provider.setShareHistoryFileName(AnApplication.getShareHistoryFileNameExtra());
		item.setActionProvider(provider);
		shortShareProvider = provider;
	}

	public void recordAndSetQuery(String strQueryAndQueryClass)
	{
		if (strQueryAndQueryClass == null)
		{
			logIfEnabled("strQueryAndQueryClass == null");
		}
		else
		{
			// Recorded in recent suggestions before the query and class are applied.
			recordRecentQuery(strQueryAndQueryClass);
			setQueryAndQueryClass(strQueryAndQueryClass);
		}
	}

	public void setSearchViewIconifiedByDefault(boolean bIconified)
	{
		if (m_search_view == null)
		{
			logIfEnabled("SetSearchViewIsIconifiedByDefault: m_search_view == null");
		}
		else if (bIconified && !m_search_view.isIconifiedByDefault())
		{
			logIfEnabled("SetSearchViewIsIconifiedByDefault: Making iconified");
			// Focus is sampled before the change; if neither content view had focus, the search is
			// expanded afterwards.
			boolean bNoViewFocused = isNoViewFocused();
			m_search_view.setIconifiedByDefault(bIconified);
			if (bNoViewFocused)
			{
				expandSearch();
			}
		}
		else if (!bIconified && m_search_view.isIconifiedByDefault())
		{
			logIfEnabled("SetSearchViewIsIconifiedByDefault: Undoing iconified");
			m_search_view.setIconifiedByDefault(bIconified);
		}
		else
		{
			logIfEnabled("SetSearchViewIsIconifiedByDefault: No change");
		}
	}

	public boolean bPurchased()
	{
		return m_bPurchased;
	}

	@Override
	public boolean bPurchasedDetermined()
	{
		return m_bPurchasedValid;
	}

	public void onDestroyHook()
	{
	}

	public void setQueryAndQueryClass(String strQuery)
	{
		logIfEnabled("SetQueryAndQueryClass " + strQuery);
		if (strQuery == null)
		{
			logIfEnabled("strQuery == null");
		}
		else
		{
			// The string carries both query text and class; the provider splits them, and the
			// class is set before the text.
			String strQueryText = AnSearchCustomSuggestionsProvider.parseQueryExternal(this, strQuery);
			setQueryClass(AnSearchCustomSuggestionsProvider.getQueryClassId(this, strQuery));
			if (m_search_view == null)
			{
				logIfEnabled("m_search_view == null");
				// Without a search view, the text waits in m_strQueryPending until
				// onCreateOptionsMenu.
				m_strQueryPending = strQueryText;
			}
			else
			{
				m_search_view.setQuery(strQueryText, false);
			}
			// The full string with the class, not just the text, goes to setQuery.
			setQuery(strQuery);
		}
	}

	public void setQueryHintLong(boolean bQueryHintLong)
	{
		// The hint is rebuilt only on a real change; repeated calls with the same value only log.
		if (bQueryHintLong && !this.m_bQueryHintLong)
		{
			logIfEnabled("query hint becoming longer");
			this.m_bQueryHintLong = bQueryHintLong;
			updateQueryHint();
		}
		else if (!bQueryHintLong && this.m_bQueryHintLong)
		{
			logIfEnabled("query hint becoming shorter");
			this.m_bQueryHintLong = bQueryHintLong;
			updateQueryHint();
		}
		else
		{
			logIfEnabled("query hint length unchanged");
		}
	}

	public void onResumeHook()
	{
	}

	public void recordRecentQuery(String strQuery)
	{
		logIfEnabled("SetQueryAndRecordRecent: recent query recorded: " + strQuery);
		if (strQuery == null)
		{
			logIfEnabled("strQuery == null");
		}
		else
		{
			String strQueryText = AnSearchCustomSuggestionsProvider.parseQueryExternal(this, strQuery);
			// The class label becomes the second line of the suggestion, which the two-line
			// provider mode stores.
			String strLine2 = AnSearchCustomSuggestionsProvider.parseQueryClass(this, strQuery);
			if (m_recent_suggestions == null)
			{
				logIfEnabled("m_recent_suggestions == null");
			}
			else
			{
				m_recent_suggestions.saveRecentQuery(strQueryText, strLine2);
			}
		}
	}

	public void setQueryCompletionHintForTips(boolean bForTips)
	{
		// Like setQueryHintLong, this rebuilds the hints only when the flag actually changes.
		if (bForTips && !this.m_bQueryCompletionHintForTips)
		{
			logIfEnabled("query changed so need request tips");
			this.m_bQueryCompletionHintForTips = bForTips;
			updateQueryHint();
		}
		else if (!bForTips && this.m_bQueryCompletionHintForTips)
		{
			logIfEnabled("tips obtained");
			this.m_bQueryCompletionHintForTips = bForTips;
			updateQueryHint();
		}
		else
		{
			logIfEnabled("query hint length unchanged");
		}
	}

	public void updateOptionsMenuVisibility()
	{
		if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			m_command_menuOptions.refreshButtons(!m_bExtraMenuVisible);
		}
	}

	public void startDeviceSearch(String strQuery)
	{
		Intent intent = new Intent("android.intent.action.SEARCH");
		// The query goes in the "query" extra, which is also where onCreate and onNewIntent read
		// incoming search queries.
		intent.putExtra("query", strQuery);
		startQueryChooser(strQuery, R.string.device_search_chooser_title,
				R.string.error_no_device_search_clients, intent);
	}

	public void setSearchViewLong(boolean bSearchViewLong)
	{
		if (bSearchViewLong && !this.m_bSearchViewLong)
		{
			logIfEnabled("search view becoming longer");
			this.m_bSearchViewLong = bSearchViewLong;
			updateSearchViewWidth();
		}
		else if (!bSearchViewLong && this.m_bSearchViewLong)
		{
			logIfEnabled("search view becoming shorter");
			this.m_bSearchViewLong = bSearchViewLong;
			updateSearchViewWidth();
		}
		else
		{
			logIfEnabled("search view length unchanged");
		}
		// The hint length always follows the requested width, even when the width was already
		// correct.
		setQueryHintLong(bSearchViewLong);
	}

	protected String getSelectedText(boolean bAll)
	{
		String strText = null;
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			// bAll is passed through; getSearchText uses false and getClipboardText uses true.
			strText = m_rtf_view.getClipboardText(bAll);
		}
		return strText;
	}

	/**
	 * (Re)creates the content views, keeping whichever view had the focus.
	 */
	public void createContentView()
	{
		boolean bFocusRtf = true;
		boolean bSearchFocused = false;
		logStarted("CreateContentView");
		m_bPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		onEarlyInit();
		// contentView is null only before the first build and after destroyViews, so this
		// separates first creation from a rebuild.
		boolean bFirstTime = contentView == null;
		boolean bTreeFocused;
		boolean bRtfFocused;
		if (contentView == null)
		{
			logIfEnabled("first time: m_content_view == null");
			bTreeFocused = false;
			bRtfFocused = false;
		}
		else
		{
			if (m_rtf_view != null)
			{
				m_rtf_view.getStartPath();
			}
			getWindow().getCurrentFocus();
			// Focus is sampled before destroyViews and setContentView replace the views.
			bRtfFocused = isRtfViewFocused();
			bTreeFocused = isTreeViewFocused();
			bSearchFocused = isSearchFocused();
		}
		// The old views are released before inflating so their resources go before new ones are
		// created.
		destroyViews();
		setContentView(R.layout.main);
		contentView = (AnContentView) findViewById(R.id.content);
		rollView = (AnRollView) findViewById(R.id.an_rtf_view1_scrollv);
		m_rtf_view = (AnRtfView) findViewById(R.id.an_rtf_view1);
		m_tree_view = (AnTreeView) findViewById(R.id.an_tree_view1);
		// The rich-text view gets focus on first creation and when nothing had focus; otherwise
		// whichever of the three had focus gets it back.
		if (bFirstTime)
		{
			logIfEnabled("setting initial focus to RtfView");
		}
		else if (!bRtfFocused && !bTreeFocused && !bSearchFocused)
		{
			logIfEnabled("no one has focus");
			logIfEnabled("setting focus to RtfView");
		}
		else
		{
			logIfEnabled("someone already has focus");
			bFocusRtf = bRtfFocused;
		}
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else if (bFocusRtf)
		{
			logIfEnabled("m_rtf_view.requestFocus()");
			m_rtf_view.requestFocus();
		}
		if (m_tree_view == null)
		{
			logIfEnabled("m_tree_view == null");
		}
		else if (bTreeFocused)
		{
			logIfEnabled("m_tree_view.requestFocus()");
			m_tree_view.requestFocus();
		}
		if (m_auto_complete_text_viewSearchView == null)
		{
			logIfEnabled("m_auto_complete_text_viewSearchView == null");
		}
		else if (bSearchFocused)
		{
			focusSearchView();
		}
		logFinished("CreateContentView");
	}

	public void startTurboSearch(String strQuery)
	{
		Intent intent = new Intent("com.quasafen.intent.action.SEARCH");
		intent.putExtra("query", strQuery);
		startQueryChooser(strQuery, R.string.turbo_search_chooser_title,
				R.string.error_no_turbo_search_clients, intent);
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Only logs the collection of the instance before the superclass finalizer runs.
			AnView.LOG_LIFECYCLE("AnCommandActivity");
		}
		finally
		{
			super.finalize();
		}
	}

	public void startWebSearch(String strQuery)
	{
		// Uses the platform web search action; the chooser title has {query} replaced by the text.
		Intent intent = new Intent("android.intent.action.WEB_SEARCH");
		intent.putExtra("query", strQuery);
		startQueryChooser(strQuery, R.string.web_search_chooser_title,
				R.string.error_no_web_search_clients, intent);
	}

	public boolean focusSearchView()
	{
		// Expands only when the view is iconified by default and currently iconified; focus is
		// then requested on the text field either way, which must be non-null by then.
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else if (!m_search_view.isIconifiedByDefault())
		{
			logIfEnabled("!m_search_view.isIconifiedByDefault()");
		}
		else if (!m_search_view.isIconified())
		{
			logIfEnabled("!m_search_view.isIconified()");
		}
		else
		{
			expandSearch();
		}
		logIfEnabled("m_auto_complete_text_viewSearchView.requestFocus()");
		m_auto_complete_text_viewSearchView.requestFocus();
		return true;
	}

	public Intent createShortShareIntent(String strText)
	{
		return createShareIntent(strText, R.string.short_share_email_subject);
	}

	public boolean isRtfViewFocused()
	{
		boolean bFocused = false;
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			bFocused = m_rtf_view.isFocused();
		}
		return bFocused;
	}

	public Intent createLongShareIntent(String strText)
	{
		return createShareIntent(strText, R.string.long_share_email_subject);
	}

	public boolean isTreeViewFocused()
	{
		boolean bFocused = false;
		if (m_tree_view == null)
		{
			logIfEnabled("m_tree_view == null");
		}
		else
		{
			bFocused = m_tree_view.isFocused();
		}
		return bFocused;
	}

	public boolean isSearchFocused()
	{
		boolean bFocused = false;
		if (m_auto_complete_text_viewSearchView == null)
		{
			logIfEnabled("m_auto_complete_text_viewSearchView == null");
		}
		else
		{
			bFocused = AnView.hasFocusInTree(m_auto_complete_text_viewSearchView);
		}
		return bFocused;
	}

	public boolean isNoViewFocused()
	{
		// The search field's focus is not considered, so this is also true while only the search
		// box has focus.
		return !isRtfViewFocused() && !isTreeViewFocused();
	}

	public void createSemaphore()
	{
		// Creates the semaphore only when none exists, so a second activity reuses the first
		// one's.
		if (operationSemaphore == null)
		{
			semaphoreEnabled = true;
			operationSemaphore = new Semaphore(10);
		}
	}

	public void releaseSemaphore()
	{
		semaphoreEnabled = false;
		// The ten permits are given back, waking any thread blocked in lockSemaphore, before the
		// field is cleared.
		operationSemaphore.release(10);
		operationSemaphore = null;
	}

	public void destroyViews()
	{
		if (m_rtf_view == null)
		{
			logIfEnabled("onDestroyViews : m_rtf_view == null");
		}
		else
		{
			// Each view is released and its field nulled, so a second call only logs.
			m_rtf_view.onDestroyView();
			m_rtf_view = null;
		}
		if (rollView == null)
		{
			logIfEnabled("onDestroyViews : m_scroll_viewRtf == null");
		}
		else
		{
			rollView.release();
			rollView = null;
		}
		if (m_tree_view == null)
		{
			logIfEnabled("onDestroyViews : m_tree_view == null");
		}
		else
		{
			m_tree_view.onDestroyView();
			m_tree_view = null;
		}
		if (contentView == null)
		{
			logIfEnabled("onDestroyViews : m_content_view == null");
		}
		else
		{
			contentView.release();
			contentView = null;
		}
	}

	public void destroySearchView()
	{
		if (m_search_view == null)
		{
			logIfEnabled("onDestroyViews : m_search_view == null");
		}
		else
		{
			m_search_view.onDestroyView();
			// The listener is removed before m_search_view is cleared, because
			// removeAttachListener needs the view.
			removeAttachListener();
			m_search_view = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Billing gets the first look; only results it does not recognise go to the superclass.
		boolean bHandled = m_helper.handleActivityResult(requestCode, resultCode, data);
		if (bHandled)
		{
			logTrace("onActivityResult: result: request code = " + requestCode + ", resultCode = " + resultCode
					+ ", intent = " + data);
		}
		else
		{
			logTrace("onActivityResult: unrecognised result: request code = " + requestCode + ", resultCode = "
					+ resultCode + ", intent = " + data);
		}
		if (!bHandled)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		onSelectionHook("onBackPressed");
		boolean bHandled = false;
		// Back first undoes navigation history in the rich-text view; the default behaviour,
		// normally leaving the activity, runs only when there is nothing to backtrack.
		if (canBacktrack())
		{
			backtrack();
			bHandled = true;
		}
		if (!bHandled)
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		logStarted("onConfigurationChanged");
		super.onConfigurationChanged(configuration);
		// Views are rebuilt for the new orientation before the menus are laid out against them.
		createContentView();
		refreshMenus();
		logFinished("onConfigurationChanged");
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		AnApplication.onActivityCreated(this);
		// Recent suggestions exist before super.onCreate, so search intents handled below can
		// record queries.
		createRecentSuggestions();
		super.onCreate(bundle);
		sm_context = this;
		// The theme is set before createContentView inflates the layout, because a theme set after
		// inflation does not restyle existing views.
		m_id_theme = applyTheme(this, bundle, m_id_theme);
		createSemaphore();
		createContentView();
		// The billing helper starts here and queryInventory's result arrives later through
		// InventoryListener.
		m_helper = new BillingHelper(this);
		queryInventory();
		Intent intent = getIntent();
		if (intent == null)
		{
			logIfEnabled("intent == null");
		}
		else
		{
			logIfEnabled("intent=" + intent.getAction());
			if (isSearchIntent(intent))
			{
				// A search intent that launched the activity goes through setQueryAndQueryClass;
				// without a search view yet, its text waits in m_strQueryPending.
				String strQuery = intent.getStringExtra("query");
				if (strQuery == null)
				{
					logIfEnabled("strQuery == null");
				}
				else
				{
					logIfEnabled("query=" + strQuery);
					setQueryAndQueryClass(strQuery);
				}
			}
		}
		preferences.registerOnSharedPreferenceChangeListener(this);
		onCreateHook();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, view, info);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		m_action_bar = getActionBar();
		updateHomeButton();
		m_menu = menu;
		getMenuInflater().inflate(R.menu.options_menu, menu);
		// initMenu runs before the search view is used below, so m_search_view must be set by the
		// time this returns.
		initMenu(menu);
		updateZoomButtons();
		updateInventoryButtons();
		int identifier = getResources().getIdentifier("android:id/search_src_text", null, null);
		m_auto_complete_text_viewSearchView = (AutoCompleteTextView) m_search_view.findViewById(identifier);
		// A query that arrived before the menu existed is applied now, and the pending field is
		// cleared whether or not it was used.
		if (TextUtils.isEmpty(m_strQueryPending))
		{
			logIfEnabled("no query pending");
		}
		else if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else
		{
			m_search_view.setQuery(m_strQueryPending, false);
			updateFindState();
		}
		m_strQueryPending = null;
		setupOptionShareProvider();
		setupExtraShareProvider();
		updateOptionShare();
		setupSearchExpandListener();
		addAttachListener();
		m_search_manager = (SearchManager) getSystemService("search");
		// The searchable configuration for this component drives suggestions and submit handling.
		m_search_view.setSearchableInfo(m_search_manager.getSearchableInfo(getComponentName()));
		m_search_view.setSubmitButtonEnabled(true);
		updateSearchIconified();
		m_search_view.setOnQueryTextListener(new SearchQueryListener(this));
		m_search_view.setOnSearchClickListener(new SearchClickListener());
		m_search_view.setOnSuggestionListener(new SearchSuggestionListener(this));
		m_search_view.setOnCloseListener(new SearchViewCloseListener());
		updateSearchViewWidth();
		updateQueryHint();
		updateQuery();
		postOnToolbarQueryClassChanged();
		// Clears only the show-title display option, hiding the action bar title.
		m_action_bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		onLateInit();
		if (needsLicenceInform())
		{
			informExtraMenuButton();
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		// Unregistered first so no preference callback reaches a half-destroyed activity.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		releaseResources();
		// Blocks until in-flight semaphore holders finish, so nothing using the semaphore runs
		// while views and menus are torn down.
		acquireAllPermits();
		super.onDestroy();
		onDestroyHook();
		clearRecentSuggestions();
		releaseCopyOnShareInformer();
		releaseShortShareInformer();
		releaseExtraMenuInformer();
		releaseSelectHelpInformer();
		sm_context = null;
		m_action_bar = null;
		m_actionModeCallback = null;
		m_auto_complete_text_viewSearchView = null;
		releaseCommandMenus();
		m_menu = null;
		m_search_manager = null;
		// A blank view replaces the layout before the old views are released by destroyAllViews.
		setContentView(new View(this));
		m_offerConfirm = dismissDialog(m_offerConfirm);
		destroyAllViews();
		// The semaphore is released only after all views are gone, then the application is told
		// the activity is destroyed.
		releaseSemaphore();
		AnApplication.onActivityDestroyed(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		logStarted("onNewIntent");
		if (intent == null)
		{
			logIfEnabled("onNewIntent: intent == null");
		}
		else
		{
			logIfEnabled("onNewIntent: intent=" + intent.getAction());
			if (isSearchIntent(intent))
			{
				if (m_search_view == null)
				{
					logIfEnabled("onNewIntent: m_search_view == null");
				}
				else
				{
					m_search_view.onNewSearchIntent();
				}
				String strQuery = intent.getStringExtra("query");
				logIfEnabled("onNewIntent: query=" + strQuery);
				// A repeated search while the activity is running records the query and searches
				// from the first match.
				findFirstOrNextAndRecordRecent(strQuery);
			}
		}
		super.onNewIntent(intent);
		logFinished("onNewIntent");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Commands with no boolean outcome count as handled; only an unknown id returns false so
		// the platform can continue dispatching.
		boolean bResult = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			onUpPressed();
			break;
		case R.id.select_all:
			selectText(0);
			break;
		case R.id.copy:
			copyToClipboard();
			break;
		case R.id.long_share:
			longShare();
			break;
		case R.id.short_share:
			shortShare();
			break;
		case R.id.device_search:
			deviceSearch();
			break;
		case R.id.turbo_search:
			turboSearch();
			break;
		case R.id.web_search:
			webSearch();
			break;
		case R.id.backtrack_all:
			backtrackAll();
			break;
		case R.id.backtrack:
			bResult = backtrack();
			break;
		case R.id.query_class:
			toggleQueryClass();
			break;
		// The search and extra-menu items are handled by their action view and submenu, so nothing
		// is done here.
		case R.id.search:
		case R.id.extra_menu:
			break;
		case R.id.find_prev:
			bResult = findPrevious();
			break;
		case R.id.find_next:
			bResult = findNext();
			break;
		case R.id.doc_prev:
			bResult = previousDocument();
			break;
		case R.id.doc_next:
			bResult = nextDocument();
			break;
		case R.id.zoom_out:
			bResult = zoomOut();
			break;
		case R.id.zoom_in:
			bResult = zoomIn();
			break;
		case R.id.settings:
			bResult = openSettings();
			break;
		case R.id.toggleTheme:
			bResult = toggleTheme();
			break;
		case R.id.page_up:
			bResult = pageUp();
			break;
		case R.id.page_down:
			bResult = pageDown();
			break;
		case R.id.scroll_up:
			scrollUp();
			break;
		case R.id.scroll_down:
			scrollDown();
			break;
		case R.id.roll_up:
			rollUp();
			break;
		case R.id.roll_down:
			rollDown();
			break;
		case R.id.buy:
			bResult = buy();
			break;
		case R.id.trial_now_step:
			bResult = trialNowStep();
			break;
		case R.id.consume:
			bResult = consume();
			break;
		case R.id.feedback:
			bResult = sendFeedback();
			break;
		case R.id.help_contents:
			bResult = showHelpContents();
			break;
		default:
			logIfEnabled("unrecognised id");
			bResult = false;
			break;
		}
		return bResult;
	}

	@Override
	protected void onPause()
	{
		logStarted("onPause");

		super.onPause();

		if (m_rtf_view == null)
		{
			logIfEnabled("onPause : m_rtf_view == null");
		}
		else
		{
			m_rtf_view.onPause();
		}

		logFinished("onPause");
	}

	@Override
	protected void onRestart()
	{
		logStarted("onRestart");
		super.onRestart();
		logFinished("onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		String strQuery = bundle.getString("search_view");
		// Cleared first so a query from an older restore cannot leak into updateQuery.
		m_strQueryRestored = null;
		if (strQuery == null)
		{
			logIfEnabled("strQuery == null");
		}
		else if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
			// Without a search view the query is applied through setQueryAndQueryClass and also
			// kept for updateQuery.
			setQueryAndQueryClass(strQuery);
			m_strQueryRestored = strQuery;
		}
		else
		{
			m_search_view.setQuery(strQuery, false);
		}
	}

	@Override
	protected void onResume()
	{
		logStarted("onResume");
		super.onResume();
		onResumeHook();
		if (m_rtf_view == null)
		{
			logIfEnabled("onResume : m_rtf_view == null");
		}
		else
		{
			m_rtf_view.onResume();
		}
		// The copy-on-share tip is checked only when the short-share tip was not shown, so the two
		// never stack.
		if (!informShortShareIfPending())
		{
			informCopyOnShareIfPending();
		}
		logFinished("onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// The theme id is saved beside the search text so recreate() and process restore keep
		// both.
		saveThemeState(bundle);
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else
		{
			// Read back under the same "search_view" key in onRestoreInstanceState.
			bundle.putString("search_view", m_search_view.getQuery().toString());
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String strKey)
	{
		handlePreferenceChange(preferences, strKey);
	}

	@Override
	protected void onStart()
	{
		logStarted("onStart");

		super.onStart();

		logFinished("onStart");
	}

	@Override
	protected void onStop()
	{
		logStarted("onStop");

		super.onStop();

		logFinished("onStop");
	}

	/**
	 * Collapses the search action view without losing the query text.
	 */
	public void collapseSearchKeepingQuery()
	{
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else
		{
			// Collapsing the action view clears the SearchView text, so the query is saved and
			// written back afterwards. Suppression is raised for that window and the earlier flag
			// value is restored, which allows nested calls.
			boolean bSuppressOld = m_bSuppressQueryUpdate;
			m_bSuppressQueryUpdate = true;
			CharSequence query = m_search_view.getQuery();
			collapseSearch();
			m_search_view.setQuery(query, false);
			m_bSuppressQueryUpdate = bSuppressOld;
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void collapseSearch()
	{
		// Action view collapse exists only from API 14, so older devices do nothing here.
		if (hasApi14())
		{
			if (m_command_menuOptions == null)
			{
				logIfEnabled("m_command_menuOptions == null");
			}
			else
			{
				m_command_menuOptions.searchItem.collapseActionView();
			}
		}
	}

	public native int qclassGetJni();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void expandSearch()
	{
		if (hasApi14())
		{
			if (m_command_menuOptions == null)
			{
				logIfEnabled("m_command_menuOptions == null");
			}
			else
			{
				// Expands the search menu item's action view; below API 14 this does nothing.
				m_command_menuOptions.searchItem.expandActionView();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void restoreToastBackground(View view)
	{
		// setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackgroundDrawable(m_drawableToast);
		}
		else
		{
			view.setBackground(m_drawableToast);
		}
	}

	public void refreshViews()
	{
		if (m_tree_view == null)
		{
			logIfEnabled("m_tree_view == null");
		}
		else
		{
			// Tree view first, then rich-text view; each is skipped when absent.
			m_tree_view.onDrawTimer();
		}
		if (m_rtf_view == null)
		{
			logIfEnabled("m_rtf_view == null");
		}
		else
		{
			m_rtf_view.onDrawTimer();
		}
	}

	public void updateSearchIconified()
	{
		if (m_search_view == null)
		{
			logIfEnabled("m_search_view == null");
		}
		else if (m_command_menuOptions == null)
		{
			logIfEnabled("m_command_menuOptions == null");
		}
		else
		{
			// The manager's searchBoxCollapsible flag decides whether the search view is iconified
			// by default.
			setSearchViewIconifiedByDefault(m_command_menuOptions.searchBoxCollapsible);
		}
	}

	public void updateHomeButton()
	{
		if (m_action_bar == null)
		{
			logIfEnabled("m_action_bar == null");
		}
		else
		{
			// The up arrow is shown exactly when canNavigateUp reports that the rich-text view can
			// move up.
			m_action_bar.setDisplayHomeAsUpEnabled(canNavigateUp());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void addAttachListener()
	{
		// Attach-state listeners need API 12, and the listener is created once and reused.
		if (hasApi12())
		{
			if (m_attach_state_change_listener != null)
			{
				logIfEnabled("m_attach_state_change_listener != null");
			}
			else
			{
				m_attach_state_change_listener = new SearchViewAttachListener(this);
			}
			if (m_search_view == null)
			{
				logIfEnabled("m_search_view == null");
			}
			else
			{
				m_search_view.addOnAttachStateChangeListener(m_attach_state_change_listener);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void removeAttachListener()
	{
		if (hasApi12())
		{
			if (m_attach_state_change_listener == null)
			{
				logIfEnabled("m_attach_state_change_listener == null");
			}
			else if (m_search_view == null)
			{
				logIfEnabled("m_search_view == null");
			}
			else
			{
				m_search_view.removeOnAttachStateChangeListener(m_attach_state_change_listener);
				// The field is nulled so a later addAttachListener builds a fresh listener.
				m_attach_state_change_listener = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setupSearchExpandListener()
	{
		// From API 14 expand and collapse are watched on the menu item; older devices only log the
		// close event on the search view.
		if (hasApi14())
		{
			if (m_command_menuOptions == null)
			{
				logIfEnabled("m_command_menuOptions == null");
			}
			else
			{
				m_command_menuOptions.searchItem.setOnActionExpandListener(new MenuExpandListener(this));
			}
		}
		else
		{
			m_search_view.setOnCloseListener(new SearchViewCloseLogger());
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setupOptionShareProvider()
	{
		if (hasApi14())
		{
			// Both share provider setups only log on API 14 and above and do nothing below it.
			logIfEnabled("not using option share action provider");
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setupExtraShareProvider()
	{
		if (hasApi14())
		{
			logIfEnabled("not using option share action provider");
		}
	}
}
