/*
 * Runs a native document viewer inside an Android activity. Most native entry points are wrapped
 * so they run under the application-wide JNI lock, or run directly when that lock is already held.
 * Other threads ask for UI work by posting Message objects tagged with the POST_MESSAGE_* codes to
 * mainHandler, and the empty hooks here are left for subclasses to fill in. onCreate sets up
 * preferences, screen scale, the native side, the licence task, the looper thread, edge gestures
 * and the licence prompt. onResume starts a one-second timer that drives native OnTimer, onPause
 * stops it, and onDestroy releases everything.
 */
package com.quasafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quasafen.anrtfview.AnRollView;
import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.antreeview.AnTreeView;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnContentView;
import com.quasafen.view.AnView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Key events pass straight through, because onKey always returns false and so never consumes them.
 */
public class AnViewerActivity extends Activity implements View.OnKeyListener {
	/**
	 * This flag starts false and nothing here sets it, so logDebug and logIfEnabled stay silent
	 * unless it is changed.
	 */
	static private boolean loggingEnabled = false;
	private static native void OnTimerJni(Context context);
	private static native void QueryResetJni(Context context);
	private static native void ResetIniJni(Context context);
	/**
	 * Returns null so that callers can dismiss a dialog and clear their field in one statement, as
	 * in alertDialog = dismissDialog(alertDialog).
	 */
	public static AlertDialog dismissDialog(AlertDialog alert_dlg) {
		if(alert_dlg == null)
			AnViewerActivity.logIfEnabled("alert_dlg == null");
		else
			alert_dlg.dismiss();
		return null;
	}
	/**
	 * Returns null in the same way as dismissDialog; the caller must assign the result, because
	 * setting the parameter to null does not touch the caller's field.
	 */
	public static Handler clearHandler(Handler handler) {
		if(handler == null)
			AnViewerActivity.logIfEnabled("handler == null");
		else {
			// A null token removes every pending callback and message, so nothing queued runs
			// after this call.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		return null;
	}
	/**
	 * Releases the tracker and returns null, so the caller's field can be assigned from the
	 * result.
	 */
	public static VersionTracker releaseInformer(VersionTracker informer) {
		if(informer == null)
			AnViewerActivity.logIfEnabled("informer == null");
		else {
			informer.release();
			informer = null;
		}
		return null;
	}
	/**
	 * The body is empty, but callers still build their concatenated argument strings before the
	 * call.
	 */
	private static final void logIgnored(String s) {
	}
	/**
	 * Only informLicence writes this field, and it only clears it.
	 */
	boolean licenceInformPending = false;
	/**
	 * Several methods take parameters named iMode and iFlags, and those parameters hide these
	 * fields inside them.
	 */
	private int iMode = 4;
	private int iFlags = 1;
	/**
	 * Creates the tracker lazily, once. Its key is a fixed build label plus "-" and the package
	 * versionCode, so each app version gets its own key. For example, versionCode 12 appends
	 * "-12". If the package lookup fails, the suffix is left off. Returns true when the tracker
	 * reports that the stored version is outdated.
	 */
	private boolean checkLicence() {
		if(licenceInformer != null)
			AnViewerActivity.logIfEnabled("already created licence informer");
		else {
			AnViewerActivity.logIfEnabled("creating licence informer");
			String application_publication_licence_build= "2015-04-11";
			PackageInfo versionInfo = getVersionInfo();
			if(versionInfo == null)
				AnViewerActivity.logIfEnabled("versionInfo == null");
			else
				application_publication_licence_build += "-" + versionInfo.versionCode;
			licenceInformer = new VersionTracker(this, "LicenceInformer", application_publication_licence_build);
		}
		return licenceInformer.isVersionOutdated();
	}
	/**
	 * Returns null when the package manager cannot find this package, and the caller must handle
	 * that.
	 */
	private PackageInfo getVersionInfo() {
		PackageInfo result = null;
		try {
			PackageManager packageManager = getPackageManager();
			result = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * This shows the pattern used by most native wrappers here. If the JNI lock is already held,
	 * the native call runs directly. Otherwise the lock is taken and is always released in
	 * finally, even if the call throws. If taking the lock is interrupted, the native call is
	 * skipped and only a stack trace is printed.
	 */
	public static void resetIni(Context context) {
		logStarted("ResetIni");
		if(AnApplication.isJniLocked())
			ResetIniJni(context);
		else
			try {
				AnApplication.lockJni();
				try {
					ResetIniJni(context);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		logFinished("ResetIni");
	}
	static private void logAnViewer(String message) {
		logIfEnabled("AnViewerActivity: " + message);
	}
	/**
	 * Only text that contains "{" goes to the native substitution. For example, "Hello" comes back
	 * unchanged without taking the lock, while "Run on {Device}" goes through substituteString.
	 */
	public static String substituteIfTemplate(Context context, String text) {
		if(text.indexOf("{") == -1)
			return text;
		return substituteString(context, text);
	}
	/**
	 * Passes the text through unchanged.
	 */
	public static String decodeString(String text) {
		return text;
	}
	public static void queryReset(Context context) {
		logStarted("QueryReset");
		if(AnApplication.isJniLocked())
			QueryResetJni(context);
		else
			try {
				AnApplication.lockJni();
				try {
					QueryResetJni(context);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		logFinished("QueryReset");
	}
	/**
	 * Both branches are no-ops, so the result is just action == 1. postRequestScrollBy uses it to
	 * choose a message code.
	 */
	public static boolean isFirstAction(int action) {
		if(action == 1)
			NoOp.doNothing();
		else
			NoOp.doNothing();
		return action == 1;
	}
	/**
	 * If taking the lock is interrupted, result stays null, and that null is what gets passed on
	 * to decodeText.
	 */
	public static String substituteString(Context context, String text) {
		String result = null;
		if(AnApplication.isJniLocked())
			result = strSubstituteJni(context, text);
		else
			try {
				AnApplication.lockJni();
				try {
					result = strSubstituteJni(context, text);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return AnCommandActivity.decodeText(result);
	}
	/**
	 * Called from runJniTimer on each timer tick, under the same locking pattern as resetIni.
	 */
	public static void onTimer(Context context) {
		logStarted("OnTimer");
		if(AnApplication.isJniLocked())
			OnTimerJni(context);
		else
			try {
				AnApplication.lockJni();
				try {
					OnTimerJni(context);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		logFinished("OnTimer");
	}
	/**
	 * As with isFirstAction, the branches do nothing, and the result is just action == -2.
	 */
	public static boolean isSecondAction(int action) {
		if(action == -2)
			NoOp.doNothing();
		else
			NoOp.doNothing();
		return action == -2;
	}
	/**
	 * Returns null when taking the lock is interrupted.
	 */
	public static String getQuery(Context context) {
		String result = null;
		if(AnApplication.isJniLocked())
			result = strGetQueryJni(context);
		else
			try {
				AnApplication.lockJni();
				try {
					result = strGetQueryJni(context);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return result;
	}
	/**
	 * An instance method, unlike the static native helpers, so the native side receives this
	 * activity. Call it through sendDocumentMessage to get locking.
	 */
	private native int intSendMessageToDocumentJni(int message, int wParam, int lParam);
	public static void logDebug(String message) {
		if(loggingEnabled)
			Log.d("AnViewerActivity", message);
	}
	/**
	 * String.replace swaps every occurrence. For example, "{Device}/{Device}" becomes the device
	 * name twice. A null text throws NullPointerException.
	 */
	public static String substituteDeviceInfo(String text) {
		return text.replace("{Device}", AnApplication.getDeviceName()).replace("{AndroidVersion}", AnApplication.getAndroidVersion());
	}
	private static native String strGetQueryJni(Context context);
	private static native String strSubstituteJni(Context context, String text);
	protected static final void logStarted(String methodName) {
		logAnViewer(methodName + " started");
	}
	protected static final void logFinished(String methodName) {
		logAnViewer(methodName + " finished");
	}
	protected static final void logIfEnabled(String message) {
		if(loggingEnabled)
			Log.d("AnViewerActivity", message);
	}
	protected static void logTrace(String methodName) {
	}
	/**
	 * rollView is only cleared here, in onDestroy, and contentView is read by getScreenHorizontal
	 * and getScreenVertical.
	 */
	protected AnRollView rollView;
	protected SharedPreferences preferences;
	public AnContentView contentView;
	/**
	 * Each of these fields is non-null only while its task, thread, tracker or dialog is live, and
	 * the start and stop methods test them as guards.
	 */
	private ViewerTask licenceTask;
	private LooperThread looperTask;
	private VersionTracker licenceInformer;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	public int GetTickCount() {
		return getAnApplication().GetTickCount();
	}
	/**
	 * Posts the request to the main thread, so it can be called from the native or worker threads.
	 */
	public void InvalidateRect(View view) {
		Message message = Message.obtain();
		message.what = AnViewerActivity.POST_MESSAGE_PERHAPS_INVALIDATE_RECT;
		message.obj = view;
		sendMainMessage(message);
	}
	/**
	 * Sends the same message as the single-argument overload; left, top, right and bottom are not
	 * placed in the message.
	 */
	public void InvalidateRect(View view, int left, int top, int right,
			int bottom) {
		Message message = Message.obtain();
		message.what = AnViewerActivity.POST_MESSAGE_PERHAPS_INVALIDATE_RECT;
		message.obj = view;
		sendMainMessage(message);
		
	}
	protected void onEarlyInit() {
	}
	protected void onLateInit() {
	}
	protected void onFinalInit() {
	}
	public native void OnCreateJni();
	public native void OnDestroyJni();
	public native void OnExitJni();
	public native boolean OnIdleJni();
	/**
	 * idTitle goes in arg1, idCmd in arg2 and the text in obj.
	 */
	public void PostOfferCommand(int idTitle, String strText, int idCmd) {
		// Each post method calls onPostHook with its own name first, so a subclass can watch every
		// post from one place.
		onPostHook("PostOfferCommand");
		Message message = Message.obtain();
		message.what = AnViewerActivity.POST_MESSAGE_OFFER_COMMAND;
		message.arg1 = idTitle;
		message.obj = strText;
		message.arg2 = idCmd;
		sendMainMessage(message);
	}
	public void SetFocus(View view) {
		Message message = Message.obtain();
		message.what = AnViewerActivity.POST_MESSAGE_PERHAPS_SET_FOCUS;
		message.obj = view;
		sendMainMessage(message);
	}
	public native void SetQueryJni(String strText);
	public native void SetStartupQueryJni(String strCommandLine);
	public void SetStatusText(int iMode, String strText) {
		postStatusText(iMode, strText);
	}
	/**
	 * Only the "open" verb or an empty verb does anything: it opens strPath through openWebUrl. It
	 * returns 33 when the chooser was started and 0 in every other case. For example, ("print",
	 * ...) returns 0. A null strVerb throws NullPointerException on the first equals call.
	 */
	public int ShellExecute(String strVerb, String strPath, String strParameters, String strDirectory, int iFlags) {
		boolean finished = false;
		if(strVerb.equals("edit"))
			;
		else if(strVerb.equals("explore"))
			;
		else if(strVerb.equals("find"))
			;
		else if(strVerb.equals("open") || strVerb.equals("")) {
			finished = openWebUrl(strPath);
		} else if(strVerb.equals("print"))
			;
		else
			strVerb.equals("NULL");

		// The result for the "NULL" comparison in the last branch is discarded, so that branch
		// changes nothing.
		return finished ? 33 : 0;
	}
	protected void onBeforeLayout() {
	}
	protected void onAfterLayout() {
	}
	public void XonClick(View view) {
		logIfEnabled("AtClick");
	}
	/**
	 * iMode is accepted but not used; every toast is shown with the long duration.
	 */
	public void showToast(int iMode, String strText) {
		Toast.makeText(this, strText, Toast.LENGTH_LONG).show();
	}
	protected void onStatusChanged(int iMode, String strText, int iCode) {
	}
	/**
	 * Hooks that MainHandler calls for the posted codes; AnCommandActivity overrides them.
	 */
	protected void onUpdateSearchView() {
	}
	protected void onUpdateSuggestions() {
	}
	protected void onToolbarQueryClassChanged() {
	}
	protected void updateDocumentButtons() {
	}
	protected void updateZoomButtons() {
	}
	protected void showOffer(int idTitle, String strOffer, int idCmd) {
	}
	protected void onStatusChanged(String strStatus, int iFirst, int iSecond) {
	}
	protected void onNavigationChanged() {
	}
	protected void onSelectionChanged() {
	}
	protected void onSelectionCleared() {
	}
	/**
	 * These codes identify the posted messages that mainHandler receives. Keep every value
	 * distinct, since the message's what field is the only way the handler can tell the requests
	 * apart.
	 */
	protected static final int POST_MESSAGE_REQUEST_LAYOUT = 2;
	protected static final int POST_MESSAGE_REQUEST_CHECK_FOR_ROLL = 3;
	protected static final int POST_MESSAGE_REQUEST_ROLL = 4;
	protected static final int POST_MESSAGE_REQUEST_RESET_ROLL = 5;
	protected static final int POST_MESSAGE_REQUEST_SCROLL_BY = 6;
	protected static final int POST_MESSAGE_REQUEST_SCROLL_TO = 7;
	protected static final int POST_MESSAGE_UPDATE_QUERY = 8;
	protected static final int POST_MESSAGE_PERHAPS_SHOW_OR_HIDE_DROP_DOWN_FOR_FIND = 9;
	protected static final int POST_MESSAGE_PERHAPS_ToolbarQueryClassChanged = 10;
	protected static final int POST_MESSAGE_PERHAPS_POST_MESSAGE = 11;
	protected static final int POST_MESSAGE_PERHAPS_SET_STATUS_TEXT = 12;
	protected static final int POST_MESSAGE_PERHAPS_INVALIDATE_RECT = 13;
	protected static final int POST_MESSAGE_DO_SCROLL_TO_FOR_ROLL_PENDING = 14;
	protected static final int POST_MESSAGE_PERHAPS_SET_FOCUS = 15;
	protected static final int POST_MESSAGE_ON_PANE_SELECTED_CHANGED = 16;
	protected static final int POST_MESSAGE_PANE_SELECTION_CLEARED = 17;
	protected static final int POST_MESSAGE_OFFER_COMMAND = 18;
	protected static final int POST_MESSAGE_ON_TREE_SELECTION_CHANGED = 19;
	protected static final int POST_MESSAGE_REQUEST_SCROLL_BY_FIRST_ACTION = 20;
	protected static final int POST_MESSAGE_REQUEST_SCROLL_BY_SECOND_ACTION = 21;
	protected static final int POST_MESSAGE_ON_DOCUMENT_CHANGED = 22;
	protected static final int POST_MESSAGE_ON_ZOOM_CHANGED = 23;	
	protected static final int POST_MESSAGE_DISPLAY_IT_IS_BUSY = 24;
	protected static final int POST_MESSAGE_ON_QUERY_COMPLETE = 25;
	protected static final int POST_MESSAGE_ON_TIP_SET_COMPLETE = 26;
	protected void onDocumentEvent(String strPath, int iMode, int nStart) {
	}
	/**
	 * Built when the activity is constructed. onDestroy sets it to null, and after that
	 * sendMainMessage drops every message, only logging the fact.
	 */
	private MainHandler mainHandler = new MainHandler(this);	
	public void sendMainMessage(Message message) {
		if(mainHandler == null)
			AnViewerActivity.logIfEnabled("m_handlerMain == null");
		else
			mainHandler.sendMessage(message);
	}
	/**
	 * Always returns true, whatever the native document returns.
	 */
	public boolean handleDocumentMessage(int message, int wParam, int lParam) {
		sendDocumentMessage(message, wParam, lParam);
		return true;
	}
	/**
	 * Unlike the other wrappers, this calls the native code without taking the JNI lock.
	 */
	public boolean isIdle() {
		return OnIdleJni();
	}
	/**
	 * Takes the lock without first checking isJniLocked, so it relies on the lock not already
	 * being held by the caller's path.
	 */
	public void createSafe() {
		logStarted("OnCreateSafe");
		try {
			AnApplication.lockJni();
			try {
				OnCreateJni();
			} finally {
				AnApplication.unlockJni();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logFinished("OnCreateSafe");
	}
	public void exitSafe() {
		logStarted("OnExitSafe");
		try {
			AnApplication.lockJni();
			try {
				OnExitJni();
			} finally {
				AnApplication.unlockJni();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logFinished("OnExitSafe");
	}
	public void destroyNative() {
		if(AnApplication.isJniLocked())
			OnDestroyJni();
		else
			try {
				AnApplication.lockJni();
				try {
					OnDestroyJni();
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	/**
	 * The null guard makes repeated calls start only one task. If building a URL throws,
	 * licenceTask stays null, so a later call tries again.
	 */
	public void startLicenceTask() {
		if(licenceTask == null)
				try {
					URL url = new URL("http://www.viewer-publisher.example");
					URL url2 = new URL("http://www.viewer-publisher.example");
					URL url3 = new URL("http://www.viewer-publisher.example");
					licenceTask = new ViewerTask();
					licenceTask.attachActivity(this);
					licenceTask.execute(new URL[] { url, url2, url3 });
				} catch (MalformedURLException e) {
					e.printStackTrace();
					AnViewerActivity.logIfEnabled("AsyncTask: MalformedURLException");
				}
	}
	public void stopLicenceTaskSafe() {
		if(AnApplication.isJniLocked())
			stopLicenceTask();
		else
			try {
				AnApplication.lockJni();
				try {
					stopLicenceTask();
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	/**
	 * cancel(false) lets a background run that has already started finish. get() then blocks the
	 * calling thread until it ends, and the CancellationException this causes is expected, so it
	 * is ignored. Detaching afterwards stops the task from keeping a reference to this activity.
	 */
	public void stopLicenceTask() {
		if(licenceTask == null)
			;
		else {
			licenceTask.cancel(false);
			try {
				licenceTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (CancellationException e) {
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			licenceTask.detachActivity();
			licenceTask = null;
		}
	}
	/**
	 * Guarded like startLicenceTask, so only one looper thread is created while looperTask is set.
	 */
	public void startLooper() {
		if(looperTask == null)
				try {
					looperTask = new LooperThread(this, "LooperTask - AnViewerActivity");
					looperTask.start();
				} catch (IllegalThreadStateException e) {
					e.printStackTrace();
					AnViewerActivity.logIfEnabled("LooperTask: IllegalThreadStateException");
				}
	}
	public void stopLooperSafe() {
		if(AnApplication.isJniLocked())
			stopLooper();
		else
			try {
				AnApplication.lockJni();
				try {
					stopLooper();
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Clears the field even if quit throws, so a later startLooper can create a fresh thread.
	 */
	public void stopLooper() {
		if(looperTask == null)
			;
		else {
			try {
				looperTask.quit();
			} catch (CancellationException e) {
				e.printStackTrace();
			}
			looperTask = null;
		}
	}
	public void onResumeHook() {
	}
	/**
	 * Removes only the pending timer callback. Together with the repost in runJniTimer, this is
	 * what stops the tick cycle.
	 */
	public void stopJniTimer() {
		AnViewerActivity.logIfEnabled("cancelJniTimer()");
		if(jniTimerHandler == null)
			AnViewerActivity.logIfEnabled("m_handlerJniTimer == null");
		else
			jniTimerHandler.removeCallbacks(jniTimerRunnable);
	}
	/**
	 * Handler() with no arguments binds to the looper of the thread that constructs the activity,
	 * so the timer callbacks run on that thread.
	 */
	Handler jniTimerHandler = new Handler();
	Runnable jniTimerRunnable = new JniTimerTask(this);
	/**
	 * Each call posts jniTimerRunnable to run again after 1000 ms. Here bPurchasedDetermined
	 * always returns false, so onTimer only runs when a subclass overrides it. Once onDestroy has
	 * cleared the handler, nothing is reposted.
	 */
	public void runJniTimer() {
		if(!bPurchasedDetermined())
			AnViewerActivity.logTrace("onJniTimer !bPurchasedDetermined()");
		else {
			onTimer(this);
		}
		if(jniTimerHandler == null)
			AnViewerActivity.logIfEnabled("m_handlerJniTimer == null");
		else
			jniTimerHandler.postDelayed(jniTimerRunnable, 1000);
	}
	/**
	 * Computed only while the shared scale is still -1, so the first activity to run this sets it.
	 * Integer division truncates: 1080 px wide at 480 dpi gives 1080*100/480 = 225, and 225/5 =
	 * 45.
	 */
	public void initScreenScale() {
		if((AnApplication.screenScale) == -1) {
			int nHorizontalDp = 5;
			AnApplication.setScreenScale(getScreenHorizontalFromDisplay() * 100 / getDpi() / nHorizontalDp);
		}
	}
	public AnApplication getAnApplication() {
		return (AnApplication)getApplication();
	}
	/**
	 * The dialog is shown only when checkLicence reports the stored version as outdated. Any
	 * earlier dialog is dismissed first so that two never stack. The dialog cannot be cancelled,
	 * so the user has to choose accept or decline, which go to the two listeners.
	 */
	protected void informLicence() {
		if(!this.checkLicence())
			AnViewerActivity.logIfEnabled("InformLicence: already informed");
		else {
			AnViewerActivity.logIfEnabled("InformLicence: informing");
			licenceInformPending = false;
			onLicenceInforming();
			String messageText = getLocalizedString(R.string.licence_message_full);
			String titleText = getLocalizedString(R.string.licence_title);
			alertDialog = dismissDialog(alertDialog);
			alertDialog = new AnAlertDialogBuilder(getLicenceContext()).getBuilder()
					.setTitle(titleText)
					.setCancelable(false)
					.setMessage(messageText)
					.setPositiveButton(R.string.licence_accept, new LicenceAcceptListener(this))
					.setNegativeButton(R.string.licence_decline, new LicenceDeclineListener(this))
					.show();
		}
	}
	/**
	 * Overridable so that a subclass can theme the licence dialog with a different context.
	 */
	protected Context getLicenceContext() {
		return this;
	}
	public void onLicenceInforming() {
	}
	public void onLicenceDone() {
	}
	public void releaseLicenceInformer() {
		licenceInformer = releaseInformer(licenceInformer);
	}
	/**
	 * Requires a live licenceInformer, which means checkLicence has run and releaseLicenceInformer
	 * has not; otherwise this throws NullPointerException.
	 */
	public void storeLicenceVersion() {
		licenceInformer.forceSaveVersion();
	}
	/**
	 * Creates the tracker on first use, like checkLicence does, and returns the negation of its
	 * result.
	 */
	protected boolean needsLicenceInform() {
		return !checkLicence();
	}
	/**
	 * Wrapped in a SwipeListener for edgeGestureDetector, which onCreate builds. onDestroy clears
	 * this field but leaves the detector in place.
	 */
	EdgeGestureListener edgeListener = new ViewerEdgeListener(this);
	GestureDetector edgeGestureDetector;
	/**
	 * Depends on preferences, which onCreate sets and onDestroy clears.
	 */
	protected String getPreference(String strContextIn, String strAnswerDefault) {
		String strAnswer = preferences.getString(strContextIn, strAnswerDefault);
		AnViewerActivity.logIgnored("strGetPreference " + strContextIn + " " + strAnswer + " default " + strAnswerDefault);
		return strAnswer;
	}
	protected void setPreference(String strPreference, String strValue) {
		// apply() writes to disk in the background, so the new value can be read back at once but
		// may not be on disk yet.
		preferences.edit().putString(strPreference, strValue).apply();
		AnViewerActivity.logIgnored("SetPreference " + strPreference + " " + strValue);
	}
	/**
	 * Every touch goes to the edge detector first and then to normal dispatch. The detector's
	 * result is ignored, so it never consumes an event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		edgeGestureDetector.onTouchEvent(motionEvent);
		return super.dispatchTouchEvent(motionEvent);
	}
	/**
	 * Multiplies before dividing so integer math keeps precision, using DENSITY_DEFAULT (160). For
	 * example, 300 px at 480 dpi becomes 300*160/480 = 100 dp.
	 */
	public int dpFromPixels(int px) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AnViewerActivity.logIfEnabled("dpFromPixels (button): metrics.densityDpi = " + metrics.densityDpi);
		return px * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi;
	}
	protected void onBeforeStart() {
	}
	protected void onAfterStart() {
	}
	protected void onAfterResume() {
	}
	public int getDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
	/**
	 * The inverse of dpFromPixels: 100 dp at 480 dpi gives 100*480/160 = 300 px.
	 */
	public int pixelsFromDp(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AnViewerActivity.logIfEnabled("dpFromPixels (button): metrics.densityDpi = " + metrics.densityDpi);
		return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
	protected void onBeforeExit() {
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnViewerActivity");
		} finally {
			super.finalize();
		}
	}
	/**
	 * The licence title placeholder is replaced first. A string whose only braces were that
	 * placeholder then has no "{" left, and so skips the native substitution.
	 */
	public String getLocalizedString(int iStringResource) {
		String strResource = getResources().getText(iStringResource).toString();
		strResource = replaceLicenceTitle(strResource);
		strResource = substituteIfTemplate(this, strResource);
		return strResource;
	}
	/**
	 * Returns 0 when taking the lock is interrupted, so callers cannot tell that case apart from a
	 * native result of 0.
	 */
	public int sendDocumentMessage(int message, int wParam, int lParam) {
		int lResult = 0;
		if(AnApplication.isJniLocked())
			lResult = intSendMessageToDocumentJni(message, wParam, lParam);
		else
			try {
				AnApplication.lockJni();
				try {
					lResult = intSendMessageToDocumentJni(message, wParam, lParam);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return lResult;
	}
	/**
	 * The text goes in obj and the mode in arg1, for the status-text code.
	 */
	public void postStatusText(int iMode, String strText) {
		onPostHook("postSetStatusText");
		Message message = Message.obtain();
		message.what = AnViewerActivity.POST_MESSAGE_PERHAPS_SET_STATUS_TEXT;
		message.obj = strText;
		message.arg1 = iMode;
		sendMainMessage(message);
	}
	/**
	 * Always false in this class, which keeps runJniTimer from calling native OnTimer until a
	 * subclass overrides it.
	 */
	protected boolean bPurchasedDetermined() {
		return false;
	}
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
	/**
	 * Fills every "{ApplicationPublicationLicenceTitle}" with the activity label string resource.
	 */
	public String replaceLicenceTitle(String licenceTitleTemplate) {
		String result = licenceTitleTemplate;
		String strLicenceTitle = getResources().getString(R.string.app_command_activity_label);
		result = result.replace("{ApplicationPublicationLicenceTitle}", strLicenceTitle);
		return result;
	}
	/**
	 * Keeps at most one spinner. Showing it again while one is up, or hiding it when none is
	 * shown, only logs. The dialog cannot be cancelled by the user, so only a call with false
	 * removes it.
	 */
	public void setProgressShown(boolean bShown) {
		if(bShown) {
			if(progressDialog != null)
				AnViewerActivity.logIfEnabled("Progress dialog already displayed");
			else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.progress_dlg));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);			
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		} else {
			if(progressDialog == null)
				AnViewerActivity.logIfEnabled("Progress dialog not displayed");
			else {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}
	/**
	 * Only valid when this activity is an AnCommandActivity, because of the cast; for content
	 * views it asks both the tree pane and the text pane to lay out again.
	 */
	public void requestAllLayout(View view) {
		if(view instanceof AnContentView) {
			AnCommandActivity anCommandActivity = (AnCommandActivity) this;
			anCommandActivity.m_tree_view.requestLayout();
			anCommandActivity.m_rtf_view.requestLayout();
		}
	}
	/**
	 * Like each of the geometry helpers below, it sends the request on to an AnRtfView or
	 * AnTreeView and returns 0 for null or any other view type.
	 */
	int getClientRectHeightUnsafe(View view) {
	   if(view == null)
		   return 0;
	   if(view instanceof AnRtfView)
		   return ((AnRtfView)view).getClientRectHeightUnsafe();
	   else if(view instanceof AnTreeView)
		   return ((AnTreeView)view).getClientRectHeightUnsafe();
	   return 0;
	}      
	int getClientRectWidthUnsafe(View view) {
		if(view == null)
			return 0;
		if(view instanceof AnRtfView)
			return ((AnRtfView)view).getClientRectWidthUnsafe();
		else if(view instanceof AnTreeView)
			return ((AnTreeView)view).getClientRectWidthUnsafe();
		return 0;
	}
	int getDisplayRectBottom(View view) {
		if(view == null)
			return 0;
		if(view instanceof AnRtfView)
			return ((AnRtfView)view).getDisplayRectBottom();
		else if(view instanceof AnTreeView)
			return ((AnTreeView)view).getDisplayRectBottom();
		return 0;
	}
	int getDisplayRectLeft(View view) {
		if(view == null)
			return 0;
		if(view instanceof AnRtfView)
			return ((AnRtfView)view).getDisplayRectLeft();
		else if(view instanceof AnTreeView)
			return ((AnTreeView)view).getDisplayRectLeft();
		return 0;
	}
	int getDisplayRectRight(View view) {
	   if(view == null)
		   return 0;
	   if(view instanceof AnRtfView)
		   return ((AnRtfView)view).getDisplayRectRight();
	   else if(view instanceof AnTreeView)
		   return ((AnTreeView)view).getDisplayRectRight();
	   return 0;
	}
	int getDisplayRectTop(View view) {
	   if(view == null)
		   return 0;
	   if(view instanceof AnRtfView)
		   return ((AnRtfView)view).getDisplayRectTop();
	   else if(view instanceof AnTreeView)
		   return ((AnTreeView)view).getDisplayRectTop();
	   return 0;
	}
	/**
	 * The only helper that also accepts AnView. It is tested before AnRtfView, so for a view that
	 * is both, the AnView branch wins.
	 */
	int getLayoutRectHeightMinusPadding(View view) {
	   if(view == null)
		   return 0;
	   if(view instanceof AnView)
		   return ((AnView)view).getLayoutRectHeightMinusPadding();
	   else if(view instanceof AnRtfView)
		   return ((AnRtfView)view).getLayoutRectHeightMinusPadding();
	   else if(view instanceof AnTreeView)
		   return ((AnTreeView)view).getLayoutRectHeightMinusPadding();
	   return 0;
	}      
	int getLayoutRectWidthMinusPadding(View view) {
		if(view == null)
			return 0;
		if(view instanceof AnRtfView)
			return ((AnRtfView)view).getLayoutRectWidthMinusPadding();
		else if(view instanceof AnTreeView)
			return ((AnTreeView)view).getLayoutRectWidthMinusPadding();
		return 0;
	}         
	/**
	 * Uses the content view's own width once it has been measured, and falls back to the display
	 * width before that or when there is no content view.
	 */
	public int getScreenHorizontal() {
		if(contentView == null)
			return getScreenHorizontalFromDisplay();
		else if(contentView.hasSize())
			return contentView.getContentWidth();
		else
			return getScreenHorizontalFromDisplay();
	}      
	public int getScreenHorizontalFromDisplay() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}	
	public int getScreenVertical() {
		if(contentView == null)
			return getScreenVerticalFromDisplay();
		else if(contentView.hasSize())
			return contentView.getContentHeight();
		else
			return getScreenVerticalFromDisplay();
	}	
	public int getScreenVerticalFromDisplay() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}         
	public void setQuery(String text) {
		AnViewerActivity.logIfEnabled("SetQuery " + text);
		setQuerySafe(text);
	}
	/**
	 * Preferences and their defaults are loaded before super.onCreate. Passing false to
	 * setDefaultValues means the defaults are applied only the first time. The native side is
	 * created before the licence task and looper start. The gesture detector must exist before the
	 * first touch reaches dispatchTouchEvent. The licence prompt comes last, after setup is done.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logStarted("onCreate");
		logIgnored("PreferenceManager.getDefaultSharedPreferences start");
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		logIgnored("PreferenceManager.getDefaultSharedPreferences finish");
		logIgnored("PreferenceManager.setDefaultValues start");
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);	
		logIgnored("PreferenceManager.setDefaultValues finish");
		super.onCreate(savedInstanceState);
		initScreenScale();
		createSafe();
		AnApplication.initialize();
		startLicenceTask();
		startLooper();
		edgeGestureDetector = new GestureDetector(this, new SwipeListener(edgeListener));
		informLicence();
		logFinished("onCreate");
	}
	@Override
	public void onDestroy() {
		logStarted("onDestroy" + (isFinishing() ? " not" : "") + " finishing");
		releaseLicenceInformer();
		// The timer is stopped before the task, looper and native side are torn down, so no
		// onTimer tick can reach the native side after destroyNative.
		jniTimerHandler = clearHandler(jniTimerHandler);
		jniTimerRunnable = null;
		stopLicenceTaskSafe();
		stopLooperSafe();
		destroyNative();
		rollView = null;
		preferences = null;
		edgeListener = null;
		// Clearing mainHandler drops every queued UI message, and any later posts are ignored.
		mainHandler = (MainHandler) clearHandler(mainHandler);
		alertDialog = dismissDialog(alertDialog);
		super.onDestroy();
		logFinished("onDestroy");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		logStarted("onNewIntent");
		super.onNewIntent(intent);
		logFinished("onNewIntent");
	}
	@Override
	protected void onPause() {
		logStarted("onPause");
		super.onPause();
		// Stops the timer that onResume started, so native ticks happen only while the activity is
		// in the foreground.
		stopJniTimer();
		AnApplication.onActivityPaused();
		logFinished("onPause");
	}
	@Override
	protected void onRestart() {
		logStarted("onRestart");
		super.onRestart();
		logFinished("onRestart");
	}
	@Override
	protected void onResume() {
		logStarted("onResume");
		super.onResume();
		AnApplication.onActivityResumed();
		runJniTimer();
		onResumeHook();
		logFinished("onResume");
	}
	/**
	 * Notifies the native side through exitSafe. Nothing is written to the bundle here.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		exitSafe();
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onStart() {
		logStarted("onStart");
		super.onStart();
		logFinished("onStart");
	}
	@Override
	protected void onStop() {
		logStarted("onStop");
		super.onStop();
		logFinished("onStop");
	}
	public void setQuerySafe(String text) {
		if(AnApplication.isJniLocked())
			SetQueryJni(text);
		else
			try {
				AnApplication.lockJni();
				try {
					SetQueryJni(text);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	/**
	 * The busy flag is encoded in arg1 as 1 or 0.
	 */
	public void postDisplayBusy(View view, boolean busy) {
		onPostHook("postDisplayBusy");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_DISPLAY_IT_IS_BUSY;
		message.obj = view;
		message.arg1 = busy ? 1 : 0;
		sendMainMessage(message);
	}
	public void postDoScrollToForRollPending() {
		onPostHook("postDoScrollToForRollPending");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_DO_SCROLL_TO_FOR_ROLL_PENDING;
		sendMainMessage(message);
	}
	public void postOnDocumentChanged() {
		onPostHook("postOnDocumentChanged");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_DOCUMENT_CHANGED;
		sendMainMessage(message);
	}
	public void postOnPaneSelectionChanged() {
		onPostHook("postOnPaneSelectionChanged");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_PANE_SELECTED_CHANGED;
		sendMainMessage(message);
	}
	public void postOnPaneSelectionCleared() {
		onPostHook("postOnPaneSelectionCleared");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_PANE_SELECTION_CLEARED;
		sendMainMessage(message);
	}
	public void postOnQueryComplete(String strQuery, int cItemsFirstPane, int cItemsSecondPane) {
		onPostHook("postOnQueryComplete");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_QUERY_COMPLETE;
		message.obj = strQuery;
		message.arg1 = cItemsFirstPane;
		message.arg2 = cItemsSecondPane;
		sendMainMessage(message);
	}
	public void postOnTipSetComplete() {
		onPostHook("postOnTipSetComplete");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_TIP_SET_COMPLETE;
		sendMainMessage(message);
	}
	public void postOnToolbarQueryClassChanged() {
		onPostHook("postOnToolbarQueryClassChanged");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_PERHAPS_ToolbarQueryClassChanged;
		sendMainMessage(message);
	}
	public void postOnTreeSelectionChanged() {
		onPostHook("postOnTreeSelectionChanged");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_TREE_SELECTION_CHANGED;
		sendMainMessage(message);
	}
	public void postOnZoomChanged() {
		onPostHook("postOnZoomChanged");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_ON_ZOOM_CHANGED;
		sendMainMessage(message);
	}
	public void postPerhapsShowOrHideDropDownForFindText() {
		onPostHook("postPerhapsShowOrHideDropDownForFindText");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_PERHAPS_SHOW_OR_HIDE_DROP_DOWN_FOR_FIND;
		sendMainMessage(message);
	}
	/**
	 * Packs the view and the three values into a ViewLayoutUpdater carried in obj.
	 */
	public void postPostMessage(View view, int msg, int wParam, int lParam) {
		onPostHook("postPostMessage");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_PERHAPS_POST_MESSAGE;
		message.obj = new ViewLayoutUpdater(view, msg, wParam, lParam);
		sendMainMessage(message);
	}
	public void postRequestCheckForRoll(View view) {
		onPostHook("postRequestCheckForRoll");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_REQUEST_CHECK_FOR_ROLL;
		message.obj = view;
		sendMainMessage(message);
	}
	/**
	 * The type checks do nothing, so the message is sent for every view, including null.
	 */
	public void postRequestLayout(View view) {
		onPostHook("postRequestLayout");
		if(view == null)
			NoOp.doNothing();
		else if(view instanceof AnRtfView)
			NoOp.doNothing();
		else if(view instanceof AnTreeView)
			NoOp.doNothing();
		Message message = Message.obtain();
		message.what = POST_MESSAGE_REQUEST_LAYOUT;
		message.obj = view;
		sendMainMessage(message);
	}
	public void postRequestResetRoll(View view, int wParam, int lParam) {
		onPostHook("postRequestResetRoll");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_REQUEST_RESET_ROLL;
		message.obj = view;
		message.arg1 = wParam;
		message.arg2 = lParam;
		sendMainMessage(message);		
	}
	/**
	 * The layout flag is encoded in arg1 as 1 or 0.
	 */
	public void postRequestRoll(View view, boolean requestLayout) {
		onPostHook("postRequestRoll");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_REQUEST_ROLL;
		message.obj = view;
		message.arg1 = requestLayout ? 1 : 0;
		sendMainMessage(message);		
	}
	/**
	 * Chooses the code from action. For example, action 1 sends code 20, action -2 sends code 21,
	 * and any other value sends code 6. The two values always go in arg1 and arg2.
	 */
	public void postRequestScrollBy(View view, int action, int wParam, int lParam) {
		onPostHook("postRequestScrollBy");
		Message message = Message.obtain();
		if(isFirstAction(action))
			message.what = POST_MESSAGE_REQUEST_SCROLL_BY_FIRST_ACTION;
		else if(isSecondAction(action))
			message.what = POST_MESSAGE_REQUEST_SCROLL_BY_SECOND_ACTION;
		else
			message.what = POST_MESSAGE_REQUEST_SCROLL_BY;
		message.obj = view;
		message.arg1 = wParam;
		message.arg2 = lParam;
		sendMainMessage(message);
	}
	public void postRequestScrollTo(View view, int wParam, int lParam) {
		onPostHook("postRequestScrollTo");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_REQUEST_SCROLL_TO;
		message.obj = view;
		message.arg1 = wParam;
		message.arg2 = lParam;
		sendMainMessage(message);
	}
	public void postUpdateQuery() {
		onPostHook("postUpdateQuery");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_UPDATE_QUERY;
		sendMainMessage(message);
	}
	/**
	 * Uses the same code, 9, as postPerhapsShowOrHideDropDownForFindText, so the handler sees no
	 * difference between the two requests.
	 */
	public void postUpdateSuggestions() {
		onPostHook("postUpdateSuggestions");
		Message message = Message.obtain();
		message.what = POST_MESSAGE_PERHAPS_SHOW_OR_HIDE_DROP_DOWN_FOR_FIND;
		sendMainMessage(message);
	}
	public void setStartupQuerySafe(String strCommandLine) {
		if(AnApplication.isJniLocked())
			SetStartupQueryJni(strCommandLine);
		else
			try {
				AnApplication.lockJni();
				try {
					SetStartupQueryJni(strCommandLine);
				} finally {
					AnApplication.unlockJni();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	/**
	 * A null or empty URL returns false without starting anything. Otherwise a chooser is shown so
	 * the user picks an app. If no app can handle the link, a toast is shown and false is
	 * returned.
	 */
	protected boolean openWebUrl(String strUrl) {
		boolean bOpenWebUrl = false;
		if(TextUtils.isEmpty(strUrl))
			AnViewerActivity.logIfEnabled("bOpenWebUrl: no URL");
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			try {
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.web_chooser_title)));
				bOpenWebUrl = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getResources().getString(R.string.error_no_web_browsers), Toast.LENGTH_SHORT).show();			
				e.printStackTrace();
			}
		}
		return bOpenWebUrl;
	}
	/**
	 * Empty in this class; subclasses override these to react to selections and to each post.
	 */
	protected void onSelectionHook(String strField) {
	}
	protected void onPostHook(String strField) {
	}
}
