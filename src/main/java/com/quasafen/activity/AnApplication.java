package com.quasafen.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads the native engine and holds the one lock that guards every call into it. The files name
 * that lock in several ways (isJniLocked/lockJni/unlockJni, hasLock/lock/unlock and the others
 * below); all of them are the same lock. It is reentrant for the thread that holds it, and
 * each "held" test means "this thread already holds it, so call native code directly".
 */
public class AnApplication extends Application {
	static {
		// Loaded when this class is initialised, so the library is present before any member of
		// this class is used.
		System.loadLibrary("anviewer");
	}
	/**
	 * Static, so every caller in the process contends for this one lock.
	 */
	private static final ReentrantLock jniLock = new ReentrantLock();
	/**
	 * Null until onCreate, so calling clearShareHistory or getPackageNameStatic earlier throws
	 * NullPointerException.
	 */
	private static Context appContext;
	/**
	 * -1 until the first activity computes it (AnViewerActivity.initScreenScale).
	 */
	public static int screenScale = -1;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
	public static Context getAppContext() {
		return appContext;
	}
	public static boolean isJniLocked() {
		// True only for the thread that holds the lock; a lock held by another thread still gives
		// false here.
		return jniLock.isHeldByCurrentThread();
	}
	public static void lockJni() throws InterruptedException {
		// Blocks until the lock is free. An interrupt while waiting throws InterruptedException
		// and leaves the lock untaken. Holds count up, so each successful call needs its own
		// unlockJni.
		jniLock.lockInterruptibly();
	}
	public static void unlockJni() {
		// Throws IllegalMonitorStateException if this thread does not hold the lock.
		jniLock.unlock();
	}
	public static boolean bLockNotRequired() {
		return isJniLocked();
	}
	public static boolean holdsJniLock() {
		return isJniLocked();
	}
	public static boolean hasLock() {
		return isJniLocked();
	}
	public static void lock() throws InterruptedException {
		lockJni();
	}
	public static void unlock() {
		unlockJni();
	}
	public static boolean isLockHeld() {
		return isJniLocked();
	}
	public static void acquireLock() throws InterruptedException {
		lockJni();
	}
	public static void releaseLock() {
		unlockJni();
	}
	public static boolean holdsNativeLock() {
		return isJniLocked();
	}
	public static void acquireNativeLock() throws InterruptedException {
		lockJni();
	}
	public static void releaseNativeLock() {
		unlockJni();
	}
	public static boolean isJniSemaphoreHeld() {
		return isJniLocked();
	}
	public static void acquireJniSemaphore() throws InterruptedException {
		lockJni();
	}
	public static void releaseJniSemaphore() {
		unlockJni();
	}
	public static void setScreenScale(int scale) {
		screenScale = scale;
	}
	/**
	 * Lifecycle notifications from the activities. Nothing in the app keeps state from them.
	 */
	public static void initialize() {
	}
	public static void onActivityCreated(Activity activity) {
	}
	public static void onActivityDestroyed(Activity activity) {
	}
	public static void onActivityPaused() {
	}
	public static void onActivityResumed() {
	}
	public static void activityPaused() {
		onActivityPaused();
	}
	public static void activityResumed() {
		onActivityResumed();
	}
	public static void onSettingsCreated() {
	}
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	/**
	 * Fills {DeviceDescription} in the feedback mail.
	 */
	public static String getDeviceDescription() {
		return getDeviceName() + ", Android " + getAndroidVersion();
	}
	/**
	 * History files of the two share providers (attachShareProvider, attachExtraShareProvider).
	 */
	public static String getShareHistoryFileName() {
		return "share_history.xml";
	}
	public static String getShareHistoryFileNameExtra() {
		return "share_history_extra.xml";
	}
	public static void clearShareHistory() {
		appContext.deleteFile(getShareHistoryFileName());
		appContext.deleteFile(getShareHistoryFileNameExtra());
	}
	public static String getPackageNameStatic() {
		return appContext.getPackageName();
	}
	/**
	 * Milliseconds since boot, as the engine's GetTickCount expects.
	 */
	public int GetTickCount() {
		// The cast keeps the low 32 bits, so the value goes negative after 2^31 ms (about 24.8
		// days) of uptime and wraps.
		return (int) SystemClock.elapsedRealtime();
	}
	/**
	 * True while the battery is charging or full. The settings debug timer waits for it.
	 */
	public boolean isBatteryReady() {
		// A null receiver reads the sticky battery broadcast without registering anything.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// With no broadcast the status is -1, which counts as not ready.
		int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}
}
