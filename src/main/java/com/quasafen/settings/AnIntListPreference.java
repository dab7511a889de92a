package com.quasafen.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.quasafen.view.AnView;

// This subclass of AnListPreference allows the actual value stored
//  in the preference to be the integer index of the item in the
//  entry values array. This class overrides the method used
//  to store the value and the method used to retrieve the value
//  from storage, so clients interact with the stored values as
//  though they are strings from the entry values array.
@SuppressWarnings("deprecation")
public class AnIntListPreference extends AnListPreference {

	public AnIntListPreference(Context context) {
		super(context);
	}
	public AnIntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Returns null for an index outside the entry values rather than throwing.
	 */
	protected String getEntryValueAt(int index) {
		CharSequence[] array = getEntryValues();
    	if ( (index >= 0) && (index < array.length) ) {
    		return (String)array[index];
    	}
    	else {
    		return null;
    	}
	}
	public void setValueIndex(Integer value) {
		// An out of range index passes null to setValue.
		setValue(getEntryValueAt(value));
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnIntListPreference");
		}
		finally {
			super.finalize();
		}
	}
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		String stringValue = null;
        // A default not among the entry values gives index -1, which maps back to a null result.
        int index = super.getPersistedInt(findIndexOfValue(defaultReturnValue));
    	CharSequence[] array = getEntryValues();
    	// A stored index that is no longer valid, for example after the entries array shrinks,
    	// gives null.
    	if ( (index >= 0) && (index < array.length) ) {
    		stringValue = (String)array[index];
    	}
    	return stringValue;
	}
	public CharSequence getSummary() {
		return super.getSummary();
	}
	
	@Override
    protected boolean persistString(String value) {
		// A value missing from the entry values is stored as -1, which later reads back as null.
		return super.persistInt(findIndexOfValue(value));
	}
	
}
