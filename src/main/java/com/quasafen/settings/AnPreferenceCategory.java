package com.quasafen.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.quasafen.activity.AnViewerActivity;
import com.quasafen.view.AnView;

// Instead of creating new preference category types that are derived from
//  those supplied in the Android API, subclass the basic category base class
//  and add handling for configuring the category with a context provided by
//  either an AnSettingActivity or an AnViewerActivity. It follows the
//  pattern of AnPreference.
public class AnPreferenceCategory extends PreferenceCategory {
	// The activity in which the settings are being shown or edited.
    protected AnSettingsActivity settingsActivity;
	// OR The activity in which the settings effect features.
    protected AnViewerActivity viewerActivity;
    
	/**
	 * Cached templates, filled on first getTitle or getSummary and never refreshed.
	 */
	private String originalTitle;
	private String originalSummary;
	
	public AnPreferenceCategory(Context context) {
		super(context);
		initContext();
	}
	public AnPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext();
	}
	public AnPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext();
	}
	// This method determines the type of context that the activity
	//  associated with the view passed in has.
    protected void initContext() {
    	// Same dispatch as AnPreference: an unrecognised context leaves both activity fields null.
    	if ( getContext() instanceof AnSettingsActivity ) {
    		settingsActivity = (AnSettingsActivity)getContext();
    	}
    	else if ( getContext() instanceof AnViewerActivity ) {
			viewerActivity = (AnViewerActivity)getContext();
		}
    	else {
    		logMessage("Initialise: unrecognised context");
    	}
    } // initContext
    
    // Logging stub; messages are discarded.
	protected void logMessage(String message) {}
	
	// Releases the references held by this category.
	void clearReferences() {
		settingsActivity = null;
		viewerActivity = null;
		// Clears the listener along with the activity references so neither is held past the
		// activity's life.
		setOnPreferenceClickListener(null);
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnPreferenceCategory");
		}
		finally {
			super.finalize();
		}
	}
	
	@Override
    public CharSequence getSummary() {
		CharSequence summary;
		
		// Make sure the original summary has been saved.
		if ( this.originalSummary == null ) {
			// Throws when the category has no summary in XML, since super.getSummary() is null
			// then.
			this.originalSummary = super.getSummary().toString();
		}
		
		// Check if the context is set.
		if ( getContext() == null ) {
			logMessage("getContext() == null");
			
			// Return the XML summary without substitution.
			summary = originalSummary;
		}
		else {
			
			// Return the summary with any substitutions applied.
			summary = AnViewerActivity.substituteIfTemplate(
					getContext(), this.originalSummary);
		}
		return summary;
	} // getSummary
	
	@Override
    public CharSequence getTitle() {
		CharSequence title;
		
		// Make sure the original label has been saved.
		if ( this.originalTitle == null ) {
			// Throws when the category has no title in XML.
			this.originalTitle = super.getTitle().toString();
		}
		
		// Check if the context is set.
		if ( getContext() == null ) {
			logMessage("getContext() == null");
			
			// Return the XML title without substitution.
			title = originalTitle;
		}
		else {
			
			// Return the title with any substitutions applied.
			title = AnViewerActivity.substituteIfTemplate(
					getContext(), this.originalTitle);
		}
		return title;
	} // getTitle
} // AnPreferenceCategory
