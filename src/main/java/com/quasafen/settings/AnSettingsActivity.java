/*
 * Shows the settings screen by placing an AnSettingsFragment in the content area, and brackets the
 * activity's life with native calls made under the application-wide lock in AnApplication. The
 * native create runs right after super.onCreate and the native destroy right before
 * super.onDestroy. Pause and resume are reported to AnApplication after the framework calls, and a
 * theme chosen in AnCommandActivity is applied unless it is -1.
 */
package com.quasafen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.view.AnView;

// This activity enables the users to set these preferences.
public class AnSettingsActivity extends Activity {
	
	private static boolean debugLogging = false;//!!!!DEBUG needs to be false in release version.

	private static final void debugLog(String message){
		if ( debugLogging ) {
			Log.d("SettingsActivity", message);
		}
	}

	// Native lifecycle hooks.
	public native void OnCreateJni();
	public native void OnDestroyJni();

	/**
	 * The lock is released in finally even if the native call throws; an interrupt while waiting
	 * prints the stack trace and skips the native create.
	 */
	public void createSafely() {
		logStart("OnCreateSafe");
		try {
			AnApplication.acquireLock();
			try {
				OnCreateJni();
			} finally {
				AnApplication.releaseLock();
			}
		}
		catch ( java.lang.InterruptedException ie) {
			ie.printStackTrace();
		}
		logFinish("OnCreateSafe");
	}
	protected final void logStart(String method) {
		logMessage(method + " started");
	}
	public void destroySafely() {
		// When isLockHeld reports the lock as held, the native destroy runs without acquiring it
		// again.
		if ( AnApplication.isLockHeld() ) {
			OnDestroyJni();
		} else {
			try {
				AnApplication.acquireLock();
				try {
					OnDestroyJni();
				} finally {
					AnApplication.releaseLock();
				}
			}
			catch ( java.lang.InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}
	protected final void logFinish(String method) {
		logMessage(method + " finished");
	}
	// Logging stub; messages are discarded.
	protected void logMessage(String message){	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("SettingsActivity");
		}
		finally {
			super.finalize();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createSafely();
		
		// Apply the theme chosen in the command activity, if any.
		if ( AnCommandActivity.m_id_theme == -1 ) {
			debugLog("default application theme");
		}
		else {
			setTheme(AnCommandActivity.m_id_theme);
		}
		// Replace swaps any fragment already in the content view, such as one restored from the
		// saved state, for a new instance.
		getFragmentManager().beginTransaction().replace
			(android.R.id.content, new AnSettingsFragment()).commit();
	}
	
    @Override 
    public void onDestroy() {
    	logStart("onDestroy");
		// The native teardown runs before the framework's own onDestroy.
		destroySafely();
		super.onDestroy();
		logFinish("onDestroy");
    }
	@Override
	protected void onPause() {
		logStart("onPause");
		super.onPause();
		AnApplication.activityPaused();
		logFinish("onPause");
	}
	@Override
	protected void onResume() {
		logStart("onResume");
		super.onResume();
		AnApplication.activityResumed();
		logFinish("onResume");
	}
}
