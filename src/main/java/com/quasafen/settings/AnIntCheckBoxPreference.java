/*
 * Stores a checkbox's state as the integer 1 or 0 instead of a boolean, and can invert that
 * mapping when the XML sets an invert attribute. The framework's boolean reads and writes pass
 * through getPersistedBoolean and persistBoolean, which convert with toInt and intToBool. Only the
 * constructors that take attributes run init, so a preference built with the one-argument
 * constructor is never inverted and keeps its summaries as given.
 */
package com.quasafen.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.quasafen.activity.NoOp;
import com.quasafen.view.AnView;

// This subclass of CheckBoxPreference interprets zero as false and
//  any other values as true, storing the boolean value as an integer.
@SuppressWarnings("deprecation")
public class AnIntCheckBoxPreference extends CheckBoxPreference {

	/**
	 * Static, so one switch controls debug output for every instance.
	 */
	private static boolean debugLogging = false; //!!!!DEBUG needs to be turned off
	/**
	 * When true, a checked box is stored as 0 and an unchecked box as 1.
	 */
	boolean inverted = false;
	private boolean nativeAware = true;
	
	public AnIntCheckBoxPreference(Context context) {
		super(context);
	}
	public AnIntCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public AnIntCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attrs) {
		logStart("initPreference");
		readXmlValues(context, attrs);
		// With inversion the two summary texts are exchanged, so the text declared as summaryOn is
		// shown while the box is unchecked.
		if ( inverted ) {
			CharSequence onText = getSummaryOn();
			CharSequence offText = getSummaryOff();
			setSummaryOn(offText);
			setSummaryOff(onText);
		}
		logFinish("initPreference");
	}
	protected final static void logStart(String method) {
		logMessage(method + " started");
	}
	private void readXmlValues(Context context, AttributeSet attrs) {
		logStart("setValuesFromXml");
        // Reads the boolean invert attribute from the custom namespace, which is false when the
        // attribute is absent.
        inverted = attrs.getAttributeBooleanValue(
        		"http://quasafen.com", "invert", false);
		logFinish("setValuesFromXml");
	}
	protected final static void logFinish(String method) {
		logMessage(method + " finished");
	}
	private final static void logMessage(String message) {
		debugLog("preferences: AnIntCheckBoxPreference: " + message);
	}
	private final static void debugLog(String message){
		if ( debugLogging ) {
			Log.d("AnIntCheckBoxPreference", message);
		}
	}
	/**
	 * Without inversion true gives 1; with inversion true gives 0.
	 */
	public int toInt(boolean val) {
		return applyInversion(val) ? 1 : 0;
	}
	public void setCheckedValue(int val) {
		setChecked(intToBool(val));
	}
	public boolean getNativeAware() {
		return nativeAware;
	}
	/**
	 * Any nonzero value counts as true before inversion, so a stored 5 reads as checked, or as
	 * unchecked when inverted.
	 */
	public boolean intToBool(int val) {
		return applyInversion(val != 0);
	}
	/**
	 * Inverting twice restores the value, so intToBool(toInt(b)) always equals b in either mode.
	 */
	public boolean applyInversion(boolean val) {
		if ( this.inverted ) {
			val = val ? false : true;
		}
		return val;
	}
	public void setNativeAware(boolean nativeAware) {
		this.nativeAware = nativeAware;
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnIntCheckBoxPreference");
		}
		finally {
			super.finalize();
		}
	}
	@Override
	public boolean getPersistedBoolean(boolean defaultReturnValue) {
debugLog("getPersistedBoolean "+this.getKey());
		if ( this.getKey().equals("ExtraMenuButton") ) {
			NoOp.doNothing();
		}
		else {
			NoOp.doNothing();
		}
		// The default is converted with the same mapping, so when nothing is stored the stored-int
		// fallback decodes back to defaultReturnValue unchanged.
		return intToBool(super.getPersistedInt(toInt(defaultReturnValue)));
	}
	
	@Override
	protected boolean persistBoolean(boolean value) {
debugLog("persistBoolean "+this.getKey());
		if ( this.getKey().equals("ExtraMenuButton") ) {
			NoOp.doNothing();
		}
		else {
			NoOp.doNothing();
		}
		// Writes 1 or 0 and returns whatever persistInt reports.
		return super.persistInt(toInt(value));
	}
}
