package com.quasafen.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.quasafen.view.AnView;

// This is used instead of built in ListPreference
//  when the summary needs to be specified at run time.
//  It allows string format entities in the default summary
//  and when getSummary is called the variables in the
//  format string are replaced with values from the current entry.
@SuppressWarnings("deprecation")
public class AnListPreference extends ListPreference {
	
	/**
	 * Cached on first getSummary, after {percent} is turned into %, so the XML can hold a literal
	 * percent sign.
	 */
	private String summaryFormat;
	private boolean enabled = true;
	
	public AnListPreference(Context context) {
		super(context);
	}
	public AnListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// getEnabled
	// Returns true if the preference is enabled.
	public boolean getEnabled() {
		return enabled;
	}
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnListPreference");
		}
		finally {
			super.finalize();
		}
	}
	@Override
    public CharSequence getSummary() {
		
		// Make sure the string format is initialised.
		if ( summaryFormat == null ) {
			
			// Get the format string assigned in the XML.
			summaryFormat = super.getSummary().toString();
			// Replace escaped with string characters.
			summaryFormat = summaryFormat.replace("{percent}", "%");
		}
		
		// Get the entry for the current value.
		CharSequence entry = getEntry();
		// Substitute text from current entry into the format string.
        return String.format( summaryFormat, entry);
        
	} // getSummary
}
