package com.quasafen.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.quasafen.activity.AnViewerActivity;
import com.quasafen.view.AnView;

// Instead of creating new preference widget types that are derived from those
//  supplied in the Android API, subclass the basic preference base class and
//  add handling for configuring the preference with a context provided by
//  either an AnSettingActivity or an AnViewerActivity. The title and summary
//  may contain substitutions that are filled in from the context.
public class AnPreference extends Preference {
    // The activity in which the settings are being shown or edited.
    protected AnSettingsActivity settingsActivity;
	// OR The activity in which the settings effect features.
    protected AnViewerActivity viewerActivity;
    
    // The title and summary from the XML are cached so that
	//  substitution can be applied in getTitle and getSummary.
	private String originalTitle;
	/**
	 * Cached on first use; while no summary is set, getSummary returns null.
	 */
	private String originalSummary;
	
	public AnPreference(Context context) {
		super(context);
		initContext();
	}
	public AnPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext();
	}
	public AnPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext();
	}
	// This method determines the type of context that the activity
	//  associated with the view passed in has.
    protected void initContext() {
    	// Only one of settingsActivity and viewerActivity is set; a context of any other type
    	// leaves both null.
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
	
	// Releases the references held by this preference.
	void clearReferences() {
		settingsActivity = null;
		viewerActivity = null;
		// Drops the click listener too, so it no longer keeps its target reachable through this
		// preference.
		setOnPreferenceClickListener(null);
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnPreference");
		}
		finally {
			super.finalize();
		}
	}
	
	// This version of getSummary allows values in a string substitution format
	//  in the summary to be replaced by a value provided by the activity.
	@Override
    public CharSequence getSummary() {
		CharSequence summary;
		
		// Make sure the original summary has been saved.
		if ( this.originalSummary == null ) {
			if ( super.getSummary() == null ) {
				return null;
			}
			// The raw template is kept, so every call substitutes afresh from the current context.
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
			// As with the summary, the title template is read once from super and throws if no
			// title was set.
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
	
} // AnPreference
