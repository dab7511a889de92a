package com.quasafen.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.quasafen.view.AnView;

// This is used instead of built in EditTextPreference
//  when the summary needs to be specified at run time.
//  It allows string format entities in the default summary
//  and when getSummary is called the variables in the
//  format string are replaced with values from the current text.
@SuppressWarnings("deprecation")
public class AnEditTextPreference extends EditTextPreference {
	
	/**
	 * Filled from the inherited summary on the first getSummary call and kept, so later summary
	 * changes do not alter the format.
	 */
	private String summaryFormat;
	private boolean enabled = true;
	
	public AnEditTextPreference(Context context) {
		super(context);
	}
	public AnEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void updateText(String newText) {
		
		// Save the value.
		setText(newText);
	}
	public boolean getEnabled() {
		return enabled;
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnEditTextPreference");
		}
		finally {
			super.finalize();
		}
	}
	@Override
    public CharSequence getSummary() {
		if ( summaryFormat == null ) {
			// Throws if no summary was set in XML, since super.getSummary() is then null.
			summaryFormat = super.getSummary().toString();
		}
		String currentText = getText();
        // The current text fills the first format entity; with no text stored it is null and a %s
        // shows "null".
        return String.format( summaryFormat, currentText);
	}
	
	
}
